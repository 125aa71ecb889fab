/*
 * Describes a group of supplements as a mutable bean: a name, the option bounds min_options and
 * max_options, display values such as color, isBold and path, the order_supplement position, the
 * number_click counter and several boolean switches. The constructor and setters copy values in
 * and the getters hand them back. Nothing checks that min_options is at most max_options or that
 * the bounds agree with has_options.
 */
package com.brivevio.modeles;

public class SupplementProduct {

    private int id;
    private String name;
    /**
     * has_options, is_ingredient and isBold are boxed Boolean, so they can hold null and do after
     * the no-argument constructor. Unboxing such a null into a boolean throws
     * NullPointerException, unlike the primitive flags below, which default to false.
     */
    private Boolean has_options;
    /**
     * Both bounds are stored as given: min 3 with max 1, or negative values, are accepted
     * unchanged.
     */
    private int min_options;
    private int max_options;
    private Boolean is_ingredient;
    private Boolean isBold;
    private int order_supplement;
    private String color;
    private int number_click;
    private String path;
    /**
     * These four primitive flags default to false when the no-argument constructor is used.
     */
    private boolean order_name ;
    private boolean free_able ;
    private boolean separate ;
    private boolean multiple_category ;

    /**
     * Assigns all fifteen arguments to their fields in declaration order with no checks or
     * defaults applied.
     */
    public SupplementProduct(int id, String name, Boolean has_options, int min_options, int max_options, Boolean is_ingredient, Boolean isBold, int order_supplement, String color, int number_click, String path, boolean order_name, boolean free_able, boolean separate, boolean multiple_category) {
        this.id = id;
        this.name = name;
        this.has_options = has_options;
        this.min_options = min_options;
        this.max_options = max_options;
        this.is_ingredient = is_ingredient;
        this.isBold = isBold;
        this.order_supplement = order_supplement;
        this.color = color;
        this.number_click = number_click;
        this.path = path;
        this.order_name = order_name;
        this.free_able = free_able;
        this.separate = separate;
        this.multiple_category = multiple_category;
    }

    /**
     * Leaves the boxed flags and strings null and the ints 0 until setters fill them.
     */
    public SupplementProduct()  {
    }

    
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getHas_options() {
        return has_options;
    }

    public void setHas_options(Boolean has_options) {
        this.has_options = has_options;
    }

    public int getMin_options() {
        return min_options;
    }

    public void setMin_options(int min_options) {
        this.min_options = min_options;
    }

    public int getMax_options() {
        return max_options;
    }

    public void setMax_options(int max_options) {
        this.max_options = max_options;
    }

    public Boolean getIs_ingredient() {
        return is_ingredient;
    }

    public void setIs_ingredient(Boolean is_ingredient) {
        this.is_ingredient = is_ingredient;
    }

    /**
     * Returns the boxed value as stored, which may be null, so callers testing it in a condition
     * must handle that case.
     */
    public Boolean getIsBold() {
        return isBold;
    }

    public void setIsBold(Boolean isBold) {
        this.isBold = isBold;
    }

    public int getOrder_supplement() {
        return order_supplement;
    }

    public void setOrder_supplement(int order_supplement) {
        this.order_supplement = order_supplement;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getNumber_click() {
        return number_click;
    }

    public void setNumber_click(int number_click) {
        this.number_click = number_click;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isOrder_name() {
        return order_name;
    }

    public void setOrder_name(boolean order_name) {
        this.order_name = order_name;
    }

    public boolean isFree_able() {
        return free_able;
    }

    public void setFree_able(boolean free_able) {
        this.free_able = free_able;
    }

    public boolean isSeparate() {
        return separate;
    }

    public void setSeparate(boolean separate) {
        this.separate = separate;
    }

    public boolean isMultiple_category() {
        return multiple_category;
    }

    public void setMultiple_category(boolean multiple_category) {
        this.multiple_category = multiple_category;
    }

    
    
    
}
