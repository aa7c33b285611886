/*
 * Holds one donation record as plain text fields, with no parsing or validation, so amounts, flags
 * and timestamps keep exactly the string they were given. An instance is filled either through the
 * eleven-argument constructor or through the setters after the no-argument constructor, and each
 * getter returns the stored value unchanged.
 */
package in.fennevex.Model;

public class Donation {
    private String id;
    /**
     * Amounts are kept as text, and nothing here checks that total_amount equals donation_amount
     * plus tax_amount, so any caller that needs arithmetic must parse and reconcile the three
     * strings itself.
     */
    private String donation_amount;
    private String tax_amount;
    private String total_amount;
    private String donation_id;
    /**
     * A yes/no value kept as a String rather than a boolean, so readers compare its text; it stays
     * null until it is set.
     */
    private String is_anonymous;
    private String donor_message;
    private String home_name;
    private String transaction_id;
    private String data_list;
    private String created;

    /**
     * Leaves every field null, so any getter called before the matching setter returns null.
     */
    public Donation() {
    }

    /**
     * Parameters follow the field declaration order, and all eleven are String, so swapping two
     * arguments still compiles and silently stores values in the wrong fields.
     */
    public Donation(String id, String donation_amount, String tax_amount, String total_amount, String donation_id, String is_anonymous, String donor_message, String home_name, String transaction_id, String data_list, String created) {
        this.id = id;
        this.donation_amount = donation_amount;
        this.tax_amount = tax_amount;
        this.total_amount = total_amount;
        this.donation_id = donation_id;
        this.is_anonymous = is_anonymous;
        this.donor_message = donor_message;
        this.home_name = home_name;
        this.transaction_id = transaction_id;
        this.data_list = data_list;
        this.created = created;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDonation_amount() {
        return donation_amount;
    }

    public void setDonation_amount(String donation_amount) {
        this.donation_amount = donation_amount;
    }

    public String getTax_amount() {
        return tax_amount;
    }

    public void setTax_amount(String tax_amount) {
        this.tax_amount = tax_amount;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    public void setTotal_amount(String total_amount) {
        this.total_amount = total_amount;
    }

    public String getDonation_id() {
        return donation_id;
    }

    public void setDonation_id(String donation_id) {
        this.donation_id = donation_id;
    }

    public String getIs_anonymous() {
        return is_anonymous;
    }

    public void setIs_anonymous(String is_anonymous) {
        this.is_anonymous = is_anonymous;
    }

    public String getDonor_message() {
        return donor_message;
    }

    public void setDonor_message(String donor_message) {
        this.donor_message = donor_message;
    }

    public String getHome_name() {
        return home_name;
    }

    public void setHome_name(String home_name) {
        this.home_name = home_name;
    }

    public String getTransaction_id() {
        return transaction_id;
    }

    public void setTransaction_id(String transaction_id) {
        this.transaction_id = transaction_id;
    }

    public String getData_list() {
        return data_list;
    }

    public void setData_list(String data_list) {
        this.data_list = data_list;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }
}
