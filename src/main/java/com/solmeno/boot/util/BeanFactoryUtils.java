/*
 * Collects the beans of a type from a Spring ListableBeanFactory, and can also climb its parent
 * factories. It then sorts them with AnnotationAwareOrderComparator. For two or more beans, each
 * bean instance is mapped by identity to order sources taken from its merged bean definition.
 * These sources are its resolved factory method and its target type. CsmOrderSourceProvider hands
 * them to the comparator. A bean without sources falls back to its own Ordered or @Order value.
 */
package com.solmeno.boot.util;

import com.solmeno.boot.util.entity.Pair;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.HierarchicalBeanFactory;
import org.springframework.beans.factory.ListableBeanFactory;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.core.OrderComparator;
import org.springframework.core.annotation.AnnotationAwareOrderComparator;

/**
 * spring ioc関連ツールクラス
 *
 */
public class BeanFactoryUtils {

    /**
     * bean配列の最小size制限
     */
    private static final int BEAN_SIZE_LIMIT = 2;

    /**
     * 指定タイプのbeanを取得
     *
     * @param factory spring ListableBeanFactory
     * @param type 指定タイプ
     * @param <T> 戻りのbeanタイプ
     * @return 指定タイプのbean
     */
    public static <T> List<T> beansOfType(ListableBeanFactory factory, Class<T> type) {

        // Only this factory is searched; parents are not. The map is keyed by bean name.
        Map<String, T> beans = factory.getBeansOfType(type);

        List<T> result = new ArrayList<>(beans.values());

        //　beanのソート
        if (beans.size() >= BEAN_SIZE_LIMIT && factory instanceof ConfigurableBeanFactory) {
            ConfigurableBeanFactory cbf = (ConfigurableBeanFactory) factory;
            // The raw Map cast lets the typed bean map fit the Map<String, Object> parameter. When
            // the provider returns an array, the comparator uses the first element that carries an
            // order value, and falls back to the bean itself if none does.
            Comparator<Object> comparator = AnnotationAwareOrderComparator.INSTANCE.withSourceProvider(createSourceProvider((Map) beans, cbf));
            Collections.sort(result, comparator);
            return result;
        }

        // Fewer than two beans, or a factory that cannot give bean definitions, means ordering
        // uses only the bean instances themselves.
        AnnotationAwareOrderComparator.sort(result);
        return result;
    }


    /**
     * 親を含めて、指定タイプのbeanを取得
     *
     * @param factory spring ListableBeanFactory
     * @param type 指定タイプ
     * @param <T> 戻りのbeanタイプ
     * @return 指定タイプのbean
     */
    public static <T> List<T> beansOfTypeIncludingAncestors(ListableBeanFactory factory, Class<T> type) {

        // タイプにより親子関係が作られるのに、beanの重複は取り除く
        Map<String, Pair<T, ListableBeanFactory>> beans = new LinkedHashMap<>(4);

        // The starting factory passes no child, so every bean it returns is kept. Its beans
        // therefore win over same-named beans found higher up.
        findBeans(factory, null, type, beans);

        // 親が存在する限り取得し続ける
        while (factory instanceof HierarchicalBeanFactory) {
            HierarchicalBeanFactory hbf = (HierarchicalBeanFactory) factory;
            if (hbf.getParentBeanFactory() instanceof ListableBeanFactory) {
                // The child is passed so parent beans whose name the child defines locally are
                // skipped.
                findBeans((ListableBeanFactory) hbf.getParentBeanFactory(), hbf, type, beans);

                factory = (ListableBeanFactory) hbf.getParentBeanFactory();
            } else {
                // Null fails the instanceof test, which ends the loop when the parent is missing
                // or not listable.
                factory = null;
            }
        }

        // The list follows discovery order: the nearest factory's beans come first, then each
        // ancestor's.
        List<T> result = new ArrayList<>(beans.size());
        for (Pair<T, ListableBeanFactory> pair : beans.values()) {
            result.add(pair.getObjOfTypeA());
        }

        // One bean or none needs no ordering, so the definition lookups are skipped.
        if (beans.size() < BEAN_SIZE_LIMIT) {
            return result;
        }

        //　beanのソート
        Comparator<Object> comparator = AnnotationAwareOrderComparator.INSTANCE.withSourceProvider(createSourceProvider((Map) beans));
        Collections.sort(result, comparator);

        return result;
    }

    /**
     * IOCで管理されたbeanを検索する
     *
     * @param lbf spring ListableBeanFactory
     * @param hbf spring HierarchicalBeanFactory
     * @param type 指定タイプ
     * @param result IOCで管理されたbean
     * @param <T> 指定タイプ
     */
    private static <T> void findBeans(ListableBeanFactory lbf, HierarchicalBeanFactory hbf, Class<T> type,
            Map<String, Pair<T, ListableBeanFactory>> result) {

        for (Map.Entry<String, T> entry : lbf.getBeansOfType(type).entrySet()) {
            String beanName = entry.getKey();
            // A parent bean is skipped if a nearer factory already supplied that name. It is also
            // skipped if the child holds a local bean of that name of another type, because the
            // child's bean shadows it. For example, child bean "x" of another type hides parent
            // bean "x" of the wanted type.
            if (!result.containsKey(beanName) && (hbf == null || !hbf.containsLocalBean(beanName))) {
                // The owning factory is kept so the bean's definition is later read from that
                // factory and not the starting one.
                result.put(beanName, new Pair<>(entry.getValue(), lbf));
            }
        }

    }

    /**
     * ソート出来るbeanの原件を取得する
     *
     * @param beanName 指定bean名称
     * @param bean spring bean
     * @param cbf spring ConfigurableBeanFactory
     * @return bean名称に関するソート出来るbean
     */
    private static Object findOrderSource(String beanName, Object bean, ConfigurableBeanFactory cbf) {

        RootBeanDefinition beanDefinition = getRootBeanDefinition(beanName, cbf);
        if (beanDefinition == null) {
            // Null makes the comparator fall back to the bean instance's own order.
            return null;
        }

        // At most two sources are added: the factory method and the target type.
        List<Object> sources = new ArrayList<>(BEAN_SIZE_LIMIT);

        Method factoryMethod = beanDefinition.getResolvedFactoryMethod();

        if (factoryMethod != null) {
            // A bean made by a factory method can take its order from an annotation on that
            // method.
            sources.add(factoryMethod);
        }

        Class<?> targetType = beanDefinition.getTargetType();

        // The target type is added only when it differs from the runtime class, for example when
        // the instance is a subclass or proxy of the declared type.
        if (targetType != null && targetType != bean.getClass()) {
            sources.add(targetType);
        }

        // The factory method comes first and so takes precedence. The array is empty when neither
        // source exists, which again falls back to the bean itself.
        return sources.toArray(new Object[sources.size()]);
    }

    /**
     * bean名称に関するbean定義情報を取得する
     *
     * @param beanName 指定bean名称
     * @param factory IOCで保存されるbean情報
     * @return beanの定義情報
     */
    private static RootBeanDefinition getRootBeanDefinition(String beanName, ConfigurableBeanFactory factory) {
        BeanDefinition bd;
        try {
            bd = factory.getMergedBeanDefinition(beanName);
        } catch (NoSuchBeanDefinitionException ex) {
            // A singleton registered directly has no definition and is ordered by itself.
            return null;
        }
        // Only a RootBeanDefinition exposes the resolved factory method and target type; any other
        // definition yields no sources.
        return bd instanceof RootBeanDefinition ? (RootBeanDefinition) bd : null;
    }

    /**
     * AnnotationAwareOrderComparatorの原件を指定する
     *
     * @param cbf spring ConfigurableBeanFactory
     * @return spring OrderSourceProvider
     */
    private static OrderComparator.OrderSourceProvider createSourceProvider(Map<String, Object> beans,
            ConfigurableBeanFactory cbf) {

        // Identity keys make lookups match the exact instance, so beans that override equals or
        // hashCode cannot share an entry.
        Map<Object, Object> beansOrderSources = new IdentityHashMap<>(beans.size());
        for (Map.Entry<String, Object> entry : beans.entrySet()) {
            beansOrderSources.put(entry.getValue(), findOrderSource(entry.getKey(), entry.getValue(), cbf));
        }

        return new CsmOrderSourceProvider(beansOrderSources);
    }

    /**
     * AnnotationAwareOrderComparatorの原件を指定する
     *
     * @return spring OrderSourceProvider
     */
    private static OrderComparator.OrderSourceProvider createSourceProvider(Map<String, Pair<Object, ListableBeanFactory>> beans) {

        Map<Object, Object> beansOrderSources = new IdentityHashMap<>(beans.size());
        for (Map.Entry<String, Pair<Object, ListableBeanFactory>> entry : beans.entrySet()) {
            String beanName = entry.getKey();
            Pair<Object, ListableBeanFactory> pair = entry.getValue();

            // A parent that cannot give bean definitions yields no sources, so such a bean is
            // ordered by its own instance.
            if (!(pair.getObjOfTypeB() instanceof ConfigurableBeanFactory)) {
                beansOrderSources.put(pair.getObjOfTypeA(), null);
                continue;
            }

            ConfigurableBeanFactory cbf = (ConfigurableBeanFactory) pair.getObjOfTypeB();
            beansOrderSources.put(pair.getObjOfTypeA(), findOrderSource(beanName, pair.getObjOfTypeA(), cbf));
        }

        return new CsmOrderSourceProvider(beansOrderSources);
    }


    /**
     * spring OrderSourceProvider 実装
     */
    private static class CsmOrderSourceProvider implements OrderComparator.OrderSourceProvider {

        /**
         * Keyed by bean instance, not bean name, because the comparator only sees the instances.
         */
        private final Map<Object, Object> beansOrderSources;

        CsmOrderSourceProvider(Map<Object, Object> beansOrderSources) {
            this.beansOrderSources = beansOrderSources;
        }

        @Override
        public Object getOrderSource(Object obj) {
            // An instance not in the map yields null, which makes the comparator use the instance
            // itself.
            return beansOrderSources.get(obj);
        }
    }

}
