package in.fennevex.Model;

/**
 * Plain holder for one requirement item of a home and its quantity in the user's cart. home_id and
 * home_name are set only for items listed across homes, as the store does. amount is kept as the
 * whole-number text received.
 */
public class Requirement {
    private String home_id;
    private String home_name;
    private String id;
    private String name;
    private String description;
    private String amount;
    private String photo;
    private String cart_quantity;

    public Requirement(String id, String name, String description, String amount, String photo, String cart_quantity) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.amount = amount;
        this.photo = photo;
        this.cart_quantity = cart_quantity;
    }

    public Requirement(String home_id, String home_name, String id, String name, String description, String amount, String photo, String cart_quantity) {
        this(id, name, description, amount, photo, cart_quantity);
        this.home_id = home_id;
        this.home_name = home_name;
    }

    public String getHome_id() {
        return home_id;
    }

    public String getHome_name() {
        return home_name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getAmount() {
        return amount;
    }

    public String getPhoto() {
        return photo;
    }

    public String getCart_quantity() {
        return cart_quantity;
    }

    public void setCart_quantity(String cart_quantity) {
        this.cart_quantity = cart_quantity;
    }
}
