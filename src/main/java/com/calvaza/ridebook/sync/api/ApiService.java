/*
 * Declares the Retrofit calls the sync layer makes to the ridebook server: account and
 * temporary-token calls, creating a ride book, then per-book calls for favorites, notes, note
 * files, read state, scores and mail. Per-book paths nest under
 * users/{userId}/visitbook/{ridebookId}, so these calls need a user id and a book id. Ids can come
 * from earlier responses: TempToken carries a user id, NewRideBook a book id, and NewNote a note
 * id for the note update, delete and file calls. Request and response bodies are the Gson-mapped
 * types in the model package.
 */
package com.calvaza.ridebook.sync.api;

import com.calvaza.ridebook.sync.api.model.CreateUserParams;
import com.calvaza.ridebook.sync.api.model.NewNote;
import com.calvaza.ridebook.sync.api.model.NewRideBook;
import com.calvaza.ridebook.sync.api.model.Note;
import com.calvaza.ridebook.sync.api.model.Score;
import com.calvaza.ridebook.sync.api.model.SendMailParam;
import com.calvaza.ridebook.sync.api.model.SendMailStatus;
import com.calvaza.ridebook.sync.api.model.Stop;
import com.calvaza.ridebook.sync.api.model.TempToken;
import com.calvaza.ridebook.sync.api.model.User;

import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Retrofit endpoints of the ridebook sync server. Calls that act on a user's data send the user
 * token in the X-Calvaza-token header. The Observable methods run when subscribed; the Call methods
 * run when the caller executes or enqueues them.
 */
public interface ApiService {
    /**
     * Posts only the email wrapped in CreateUserParams, with no token header. The reply is read
     * into User, which holds a token, a creation date and a duration.
     */
    @POST("users/create")
    Observable<User> createUser(@Body CreateUserParams user);

    /**
     * Here the token and checksum travel as query parameters rather than in the header, and the
     * reply is read into TempToken.
     */
    @GET("users/tmptoken")
    Observable<TempToken> createTempToken(@Query("token") String userToken, @Query("checksum") String checksum);

    /**
     * Sends no body, only the user id and token. The returned NewRideBook id is the ridebookId for
     * the calls below.
     */
    @POST("users/{userId}/visitbook")
    Observable<NewRideBook> createBook(@Path("userId") String id, @Header("X-Calvaza-token") String userToken);


    // Favorites
    @POST("users/{userId}/visitbook/{ridebookId}/favorite")
    Call<ResponseBody> setFavorites(@Path("userId") String id, @Path("ridebookId") String rideBookId, @Header("X-Calvaza-token") String userToken, @Body List<Stop> favorites);

    /**
     * Removes a single favorite, named by favoriteId in the path. setFavorites posts the whole
     * list of Stop entries in its body instead.
     */
    @DELETE("users/{userId}/visitbook/{ridebookId}/favorite/{favoriteId}")
    Call<ResponseBody> deleteFavorite(@Path("userId") String id, @Path("ridebookId") String rideBookId, @Path("favoriteId") String favorite, @Header("X-Calvaza-token") String userToken);


    // Note
    @POST("users/{userId}/visitbook/{ridebookId}/note")
    Call<NewNote> createNote(@Path("userId") String id, @Path("ridebookId") String rideBookId, @Header("X-Calvaza-token") String userToken, @Body Note note);

    /**
     * PUT sends a complete Note for noteId, the id that createNote returned in NewNote.
     */
    @PUT("users/{userId}/visitbook/{ridebookId}/note/{noteId}")
    Call<ResponseBody> updateNote(@Path("userId") String id, @Path("ridebookId") String rideBookId, @Path("noteId") String noteId, @Header("X-Calvaza-token") String userToken, @Body Note note);

    /**
     * Addresses the note only by ids in the path and sends no body.
     */
    @DELETE("users/{userId}/visitbook/{ridebookId}/note/{noteId}")
    Call<ResponseBody> deleteNote(@Path("userId") String id, @Path("ridebookId") String rideBookId, @Path("noteId") String noteId, @Header("X-Calvaza-token") String userToken);


    /**
     * Sends a multipart request with one part named file. The caller builds the RequestBody, so
     * the caller also sets the part's content type.
     */
    @Multipart
    @POST("users/{userId}/visitbook/{ridebookId}/note/{noteId}/file")
    Call<ResponseBody> uploadMedia(@Path("userId") String id, @Path("ridebookId") String rideBookId, @Path("noteId") String noteId, @Header("X-Calvaza-token") String userToken, @Part("file")RequestBody roomPhoto);

    /**
     * Each Stop in the body carries poi_id and lastmodified.
     */
    @POST("users/{userId}/visitbook/{ridebookId}/readState")
    Call<ResponseBody> markStopsAsRead(@Path("userId") String id, @Path("ridebookId") String ridebookId, @Header("X-Calvaza-token") String userToken, @Body List<Stop> stops);

    /**
     * The token is sent twice: as a query parameter with the checksum, and in the X-Calvaza-token
     * header.
     */
    @POST("users/{userId}/sendmail")
    Observable<SendMailStatus> sendMail(@Path("userId") String id,
                                        @Query("token") String userToken,
                                        @Query("checksum") String checksum,
                                        @Header("X-Calvaza-token") String xCalvazaToken,
                                        @Body SendMailParam sendMailParam);

    /**
     * Posts the scores as a list in the request body.
     */
    @POST("users/{userId}/visitbook/{ridebookId}/score")
    Call<ResponseBody> setScores(@Path("userId") String id, @Path("ridebookId") String rideBookId, @Header("X-Calvaza-token") String userToken, @Body List<Score> scores);

}
