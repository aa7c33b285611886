/*
 * Declares each server endpoint as a Retrofit call: the path that follows the client's base URL
 * and the form fields that go with it. A method only builds a Call; nothing is sent until the
 * caller enqueues or executes it, and ApiClient delivers the callbacks on the main thread. Replies
 * come back as a raw Gson JsonElement, whose text the callers re-parse as an org.json array. Every
 * field is a String, so amounts, coordinates and radius travel as whatever text the caller passes.
 */
package in.fennevex.Config;

import com.google.gson.JsonElement;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The app's server API. Every call is a form-encoded POST answered with a JSON array whose element
 * 0 holds "status".
 */
public interface ApiInterface {

    /**
     * temp_user_id also appears in TempUserUpdate and Register, so the temporary id has to be kept
     * by the caller until one of these calls is made.
     */
    @FormUrlEncoded
    @POST("Login")
    Call<JsonElement> Login(@Field("user_name") String user_name, @Field("password") String password,
                            @Field("temp_user_id") String temp_user_id);

    @FormUrlEncoded
    @POST("TempRegister")
    Call<JsonElement> TempRegister(@Field("device_id") String device_id);

    @FormUrlEncoded
    @POST("ForgotPassword")
    Call<JsonElement> ForgotPassword(@Field("user_name") String user_name);

    @FormUrlEncoded
    @POST("VerifyOTP")
    Call<JsonElement> VerifyOTP(@Field("user_name") String user_name, @Field("otp") String otp);

    @FormUrlEncoded
    @POST("TempUserUpdate")
    Call<JsonElement> TempUserUpdate(@Field("temp_user_id") String temp_user_id, @Field("device_id") String device_id);

    @FormUrlEncoded
    @POST("PasswordReset")
    Call<JsonElement> PasswordReset(@Field("user_name") String user_name, @Field("password") String password);

    @FormUrlEncoded
    @POST("PasswordChange")
    Call<JsonElement> PasswordChange(@Field("user_id") String user_id, @Field("old_password") String old_password,
                                     @Field("password") String password);

    @FormUrlEncoded
    @POST("Register")
    Call<JsonElement> Register(@Field("name") String name, @Field("mobile") String mobile, @Field("email") String email,
                               @Field("password") String password, @Field("device_id") String device_id,
                               @Field("temp_user_id") String temp_user_id);

    @FormUrlEncoded
    @POST("UpdateDeviceId")
    Call<JsonElement> UpdateDeviceId(@Field("user_id") String user_id, @Field("device_id") String device_id);

    @FormUrlEncoded
    @POST("DonationList")
    Call<JsonElement> DonationList(@Field("user_id") String user_id);

    /**
     * AddUserDetailsActivity fills this with the amounts it received, is_anonymous as "1" or "0"
     * and source as "store" or "home".
     */
    @FormUrlEncoded
    @POST("AddDonation")
    Call<JsonElement> AddDonation(@Field("home_id") String home_id, @Field("user_id") String user_id,
                                  @Field("user_type") String user_type, @Field("total_amount") String total_amount,
                                  @Field("donation_amount") String donation_amount, @Field("tax_amount") String tax_amount,
                                  @Field("donor_message") String donor_message, @Field("is_anonymous") String is_anonymous,
                                  @Field("source") String source);

    @FormUrlEncoded
    @POST("HomeSearch")
    Call<JsonElement> HomeSearch(@Field("search_text") String search_text);

    /**
     * Latitude, longitude and radius are sent as strings, so the caller decides their text form.
     */
    @FormUrlEncoded
    @POST("HomeListLocation")
    Call<JsonElement> HomeListLocation(@Field("category_id") String category_id, @Field("latitude") String latitude,
                                       @Field("longitude") String longitude, @Field("radius") String radius);

    @FormUrlEncoded
    @POST("HomeDetails")
    Call<JsonElement> HomeDetails(@Field("home_id") String home_id);

    /**
     * Takes a single home id, while StoreRequirements takes a place and radius instead.
     */
    @FormUrlEncoded
    @POST("HomeRequirements")
    Call<JsonElement> HomeRequirements(@Field("home_id") String home_id, @Field("user_id") String user_id,
                                       @Field("user_type") String user_type);

    /**
     * Has the same user fields as HomeRequirements, but the items come from every home within the
     * radius rather than from a single home.
     */
    @FormUrlEncoded
    @POST("StoreRequirements")
    Call<JsonElement> StoreRequirements(@Field("user_id") String user_id, @Field("user_type") String user_type,
                                        @Field("latitude") String latitude, @Field("longitude") String longitude,
                                        @Field("radius") String radius);

    @FormUrlEncoded
    @POST("UserItemAdd")
    Call<JsonElement> UserItemAdd(@Field("home_id") String home_id, @Field("user_id") String user_id,
                                  @Field("item_id") String item_id, @Field("quantity") String quantity,
                                  @Field("amount") String amount, @Field("total_amount") String total_amount,
                                  @Field("user_type") String user_type, @Field("source") String source);

    @FormUrlEncoded
    @POST("GetPostList")
    Call<JsonElement> GetPostList(@Field("user_id") String user_id);

    @FormUrlEncoded
    @POST("GetPostView")
    Call<JsonElement> GetPostView(@Field("user_id") String user_id, @Field("post_id") String post_id);

    /**
     * Liking and unliking are two separate endpoints that take the same two fields, so the caller
     * picks the endpoint according to the post's current state.
     */
    @FormUrlEncoded
    @POST("AddPostLike")
    Call<JsonElement> AddPostLike(@Field("post_id") String post_id, @Field("user_id") String user_id);

    @FormUrlEncoded
    @POST("AddPostUnLike")
    Call<JsonElement> AddPostUnLike(@Field("post_id") String post_id, @Field("user_id") String user_id);
}
