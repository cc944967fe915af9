/*
 * Holds two values of independent types as a mutable pair; it inherits the reflective toString
 * from Model, so printing a pair shows both fields.
 */
package com.solmeno.boot.util.entity;

public class Pair<TypeA, TypeB> extends Model {

    private TypeA                   objOfTypeA;
    private TypeB                   objOfTypeB;

    /**
     * The no-argument form leaves both values null until the setters are called.
     */
    public Pair() {
        super();
    }

    public Pair(TypeA objOfTypeA, TypeB objOfTypeB) {
        super();
        this.objOfTypeA = objOfTypeA;
        this.objOfTypeB = objOfTypeB;
    }


    public TypeA getObjOfTypeA() {
        return objOfTypeA;
    }

    public void setObjOfTypeA(TypeA objOfTypeA) {
        this.objOfTypeA = objOfTypeA;
    }

    public TypeB getObjOfTypeB() {
        return objOfTypeB;
    }

    public void setObjOfTypeB(TypeB objOfTypeB) {
        this.objOfTypeB = objOfTypeB;
    }
}
