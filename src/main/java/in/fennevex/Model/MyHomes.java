/*
 * Plain data holder for one home placed on a map: an id, a display name, descriptive text and a
 * latitude and longitude pair, each read and written through its own getter and setter with no
 * checks or conversions.
 */
package in.fennevex.Model;

/**
 * One home shown as a map marker: its id, name, address text and position.
 */
public class MyHomes {
    private String placeId;
    private String placeName;
    private String placeDescription;
    /**
     * Left unset, placeLat and placeLng keep the double default of 0.0.
     */
    private double placeLat;
    private double placeLng;

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public String getPlaceDescription() {
        return placeDescription;
    }

    public void setPlaceDescription(String placeDescription) {
        this.placeDescription = placeDescription;
    }

    public double getPlaceLat() {
        return placeLat;
    }

    public void setPlaceLat(double placeLat) {
        this.placeLat = placeLat;
    }

    public double getPlaceLng() {
        return placeLng;
    }

    public void setPlaceLng(double placeLng) {
        this.placeLng = placeLng;
    }
}
