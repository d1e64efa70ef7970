package prisaro.artacomputer.com.childrenpark.model;

/**
 * A book of the user's library, or of the book store, where amount is its price.
 */
public class BookModel {
    private String id;
    private String name;
    private String imageUrl;
    private String amount;

    public BookModel(String id, String name, String imageUrl) {
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
    }

    public BookModel(String id, String name, String imageUrl, String amount) {
        this(id, name, imageUrl);
        this.amount = amount;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAmount() {
        return amount;
    }
}
