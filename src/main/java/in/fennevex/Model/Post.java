/*
 * Holds one post as text fields: its author, title and description, an optional media attachment,
 * an optional place with coordinates, a creation time and like data. No field is parsed or
 * checked, so flags, counts and coordinates are all strings that callers must interpret. Nothing
 * here ties is_media to the media fields or is_location to the location fields; any such rule
 * belongs to whoever fills or reads the object. It is built either with the twenty-argument
 * constructor or with the no-argument constructor followed by setters.
 */
package in.fennevex.Model;

public class Post {
    private String id;
    private String user_id;
    /**
     * The author's display name and photo are copied into each post, so changing them elsewhere
     * does not update posts already built.
     */
    private String user_name;
    private String user_photo;
    private String post_title;
    private String post_desc;
    /**
     * A media flag kept as text; the media id, type, URL and thumbnail fields are set
     * independently of it.
     */
    private String is_media;
    private String post_media_id;
    private String post_media_type;
    private String post_media_url;
    private String post_media_thumbnail;
    /**
     * A location flag kept as text; the location id, name, address and coordinates are set
     * independently of it.
     */
    private String is_location;
    private String post_location_id;
    private String post_location_name;
    private String post_location_address;
    /**
     * Coordinates are text, so a value such as "12.97" must go through Double.parseDouble before
     * it can be used as a map position, and a null or non-numeric value would throw at that point.
     */
    private String post_location_lat;
    private String post_location_lng;
    private String created;
    /**
     * The like count is kept as text, for example "3", so a caller that increments it must parse
     * the string, add one and store the result back as a string.
     */
    private String total_likes;
    private String is_liked;

    /**
     * Leaves all twenty fields null until the matching setters are called.
     */
    public Post() {
    }

    /**
     * The twenty String parameters follow the field declaration order, ending with total_likes and
     * is_liked; any two of them can be swapped without a compile error.
     */
    public Post(String id, String user_id, String user_name, String user_photo, String post_title, String post_desc,
                String is_media, String post_media_id, String post_media_type, String post_media_url,
                String post_media_thumbnail, String is_location, String post_location_id, String post_location_name,
                String post_location_address, String post_location_lat, String post_location_lng, String created,
                String total_likes,String is_liked) {
        this.id = id;
        this.user_id = user_id;
        this.user_name = user_name;
        this.user_photo = user_photo;
        this.post_title = post_title;
        this.post_desc = post_desc;
        this.is_media = is_media;
        this.post_media_id = post_media_id;
        this.post_media_type = post_media_type;
        this.post_media_url = post_media_url;
        this.post_media_thumbnail = post_media_thumbnail;
        this.is_location = is_location;
        this.post_location_id = post_location_id;
        this.post_location_name = post_location_name;
        this.post_location_address = post_location_address;
        this.post_location_lat = post_location_lat;
        this.post_location_lng = post_location_lng;
        this.created = created;
        this.total_likes = total_likes;
        this.is_liked = is_liked;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getPost_title() {
        return post_title;
    }

    public void setPost_title(String post_title) {
        this.post_title = post_title;
    }

    public String getPost_desc() {
        return post_desc;
    }

    public void setPost_desc(String post_desc) {
        this.post_desc = post_desc;
    }

    public String getIs_media() {
        return is_media;
    }

    public void setIs_media(String is_media) {
        this.is_media = is_media;
    }

    public String getPost_media_id() {
        return post_media_id;
    }

    public void setPost_media_id(String post_media_id) {
        this.post_media_id = post_media_id;
    }

    public String getPost_media_type() {
        return post_media_type;
    }

    public void setPost_media_type(String post_media_type) {
        this.post_media_type = post_media_type;
    }

    public String getPost_media_url() {
        return post_media_url;
    }

    public void setPost_media_url(String post_media_url) {
        this.post_media_url = post_media_url;
    }

    public String getPost_media_thumbnail() {
        return post_media_thumbnail;
    }

    public void setPost_media_thumbnail(String post_media_thumbnail) {
        this.post_media_thumbnail = post_media_thumbnail;
    }

    public String getIs_location() {
        return is_location;
    }

    public void setIs_location(String is_location) {
        this.is_location = is_location;
    }

    public String getPost_location_id() {
        return post_location_id;
    }

    public void setPost_location_id(String post_location_id) {
        this.post_location_id = post_location_id;
    }

    public String getPost_location_name() {
        return post_location_name;
    }

    public void setPost_location_name(String post_location_name) {
        this.post_location_name = post_location_name;
    }

    public String getPost_location_address() {
        return post_location_address;
    }

    public void setPost_location_address(String post_location_address) {
        this.post_location_address = post_location_address;
    }

    public String getPost_location_lat() {
        return post_location_lat;
    }

    public void setPost_location_lat(String post_location_lat) {
        this.post_location_lat = post_location_lat;
    }

    public String getPost_location_lng() {
        return post_location_lng;
    }

    public void setPost_location_lng(String post_location_lng) {
        this.post_location_lng = post_location_lng;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_photo() {
        return user_photo;
    }

    public void setUser_photo(String user_photo) {
        this.user_photo = user_photo;
    }

    public String getTotal_likes() {
        return total_likes;
    }

    /**
     * Replaces only the count text; is_liked is a separate field, so updating one after a like is
     * toggled leaves the other unchanged.
     */
    public void setTotal_likes(String total_likes) {
        this.total_likes = total_likes;
    }

    public String getIs_liked() {
        return is_liked;
    }

    /**
     * Stores the flag text exactly as given, with no check against total_likes.
     */
    public void setIs_liked(String is_liked) {
        this.is_liked = is_liked;
    }
}
