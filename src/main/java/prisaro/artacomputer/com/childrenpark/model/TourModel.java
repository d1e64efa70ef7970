/*
 * Holds one tour as plain strings: id, name, price, capacity and image path. Price and capacity
 * are not parsed, so callers must convert them where they need numbers.
 */
package prisaro.artacomputer.com.childrenpark.model;

public class TourModel {
    private String id;
    private String name;
    private String price;
    private String capacity;
    private String image;

    public TourModel(String id, String name, String price, String capacity, String image) {
        this.id = id;
        this.name = name;
        this.price = price;
        this.capacity = capacity;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getCapacity() {
        return capacity;
    }

    public String getImage() {
        return image;
    }
}
