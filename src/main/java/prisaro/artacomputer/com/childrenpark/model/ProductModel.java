/*
 * Holds one product as plain strings: id, name, about text, date, price and a picture path, the
 * last of which getImageUrl returns. Nothing is parsed or checked, so price and date stay exactly
 * as given.
 */
package prisaro.artacomputer.com.childrenpark.model;

public class ProductModel {
    private String id;
    private String name;
    private String about;
    private String date;
    private String price;
    private String pic;

    public ProductModel(String id, String name, String about, String date, String price, String pic) {
        this.id = id;
        this.name = name;
        this.about = about;
        this.date = date;
        this.price = price;
        this.pic = pic;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getPrice() {
        return price;
    }

    public String getImageUrl() {
        return pic;
    }
}
