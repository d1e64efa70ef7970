/*
 * Record of one transaction whose fields are set only by its two constructors and are read through
 * getters. The two constructors differ in which optional field they fill: one sets the status flag
 * and leaves the product name null, the other sets the product name.
 */
package prisaro.artacomputer.com.childrenpark.model;

public class TransactionModel {
    private String id;
    private String type;
    private String number;
    private String date;
    private String value;
    private String productName;
    private boolean isOk;

    /**
     * For entries that carry a status; productName stays null, so getProductName returns null for
     * these objects.
     */
    public TransactionModel(String id, String type, String number, String date, String value,
                            boolean isOk) {
        this.id = id;
        this.type = type;
        this.number = number;
        this.date = date;
        this.value = value;
        this.isOk = isOk;
    }

    /**
     * For entries that name a product; isOk keeps its default false, so isOk() reports false for
     * every object built here.
     */
    public TransactionModel(String id, String type, String number, String date, String value,
                            String productName) {
        this.id = id;
        this.type = type;
        this.number = number;
        this.date = date;
        this.value = value;
        this.productName = productName;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getNumber() {
        return this.number;
    }

    public String getDate() {
        return this.date;
    }

    public String getValue() {
        return this.value;
    }

    public String getProductName() {
        return this.productName;
    }

    public boolean isOk() {
        return this.isOk;
    }
}
