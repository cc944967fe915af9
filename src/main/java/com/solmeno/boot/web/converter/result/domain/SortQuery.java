/*
 * Stores the sort field and sort order exactly as supplied and translates them only when read. The
 * field goes through StringUtils.camelToUnderline, and the order goes through the nested SortEnum
 * lookup. The stored values themselves are never altered.
 */
package com.solmeno.boot.web.converter.result.domain;

import com.solmeno.boot.util.StringUtils;

import java.io.Serializable;

/**
 * 排序查询实现
 */
public class SortQuery implements ISortQuery, Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * 排序字段
     */
    private String sortField;
    /**
     * 排序方式（desc -- 降序；asc -- 升序）
     */
    private String sortOrder;

    @Override
    public String getSortField() {
        return sortField;
    }
    
    @Override
    public String getSortDataField() {
        // Computed on each call from the stored field rather than cached.
        return StringUtils.camelToUnderline(sortField);
	}

	@Override
	public void setSortField(String sortField) {
		this.sortField = sortField;
	}

	@Override
    public String getSortOrder() {
        // The lookup ignores case, so "DESCEND" or "desc" gives "desc", and "Ascend" or "ASC"
        // gives "asc". Any other value, including null, gives null.
        return SortEnum.getMessage(sortOrder);
    }

	@Override
	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}
	
	/**
	 * Each constant maps an accepted spelling (code) to the canonical order keyword (value).
	 */
	enum SortEnum {
        DESCEND("descend", "desc"),
        DESC("desc", "desc"),
        ASCEND("ascend", "asc"),
        ASC("asc", "asc");

        private String code;
        private String value;

        SortEnum(String code, String value) {
            this.code = code;
            this.value = value;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        /**
         * Scans the constants in declaration order and returns the first match. A null code never
         * matches, because equalsIgnoreCase(null) is false.
         */
        public static String getMessage(String code) {
            for (SortEnum value : SortEnum.values()) {
                if (value.getCode().equalsIgnoreCase(code)) {
                    return value.getValue();
                }
            }
            return null;
        }
    }
}
