/*
 * Holds one home as sent by the server. Every field is set once by the constructor, kept as text
 * and has no setter, so an instance never changes after it is built. Opening hours and coordinates
 * come back exactly as received, and a caller parses them if it needs times or numbers.
 */
package in.fennevex.Model;

/**
 * Plain holder for one home as listed by the server. Every value is kept as the String received.
 */
public class HomeList {
    private String id;
    private String name;
    private String description;
    private String address;
    private String city;
    private String state;
    private String pincode;
    private String email;
    private String phone;
    private String website;
    private String open_from;
    private String open_till;
    private String latitude;
    private String longitude;
    private String created;
    private String photo;
    private String distance;

    /**
     * Seventeen String arguments in the same order as the fields above. Because they all have the
     * same type, swapped arguments still compile, so callers must keep to this order.
     */
    public HomeList(String id, String name, String description, String address, String city, String state, String pincode, String email, String phone, String website, String open_from, String open_till, String latitude, String longitude, String created, String photo, String distance) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.address = address;
        this.city = city;
        this.state = state;
        this.pincode = pincode;
        this.email = email;
        this.phone = phone;
        this.website = website;
        this.open_from = open_from;
        this.open_till = open_till;
        this.latitude = latitude;
        this.longitude = longitude;
        this.created = created;
        this.photo = photo;
        this.distance = distance;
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

    /**
     * Returned exactly as received; no time format is applied here.
     */
    public String getOpen_from() {
        return open_from;
    }

    public String getOpen_till() {
        return open_till;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
