/*
 * Gets the current user set up on the server step by step: a user token, then a temp token
 * (subtoken), then a ridebook id, then the mail. Each step reuses the value stored on the local
 * user row when it exists. Otherwise it calls ApiService and stores the result through UserManager
 * before emitting it. The steps are chained with flatMap, so each runs only after the previous one
 * has emitted.
 */
package com.calvaza.ridebook.injectors;

import android.content.Context;

import com.calvaza.ridebook.managers.UserManager;
import com.calvaza.ridebook.sqlite.entries.UserEntry;
import com.calvaza.ridebook.sync.Utils;
import com.calvaza.ridebook.sync.api.ApiService;
import com.calvaza.ridebook.sync.api.model.CreateUserParams;
import com.calvaza.ridebook.sync.api.model.NewRideBook;
import com.calvaza.ridebook.sync.api.model.SendMailParam;
import com.calvaza.ridebook.sync.api.model.SendMailStatus;
import com.calvaza.ridebook.sync.api.model.TempToken;
import com.calvaza.ridebook.sync.api.model.User;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.functions.Func1;

public class ObservableInjectors {

    /**
     * Each later step's method runs inside flatMap, so it reads the user row after the previous
     * step has stored its result. For example, ridebook reads the server id that userTempToken
     * just saved. An error from any API call ends the chain and skips the later steps. The final
     * emission is the ridebook id.
     */
    public static Observable<String> initTokensAndRidebook(final Context context, final String host, final String hostCdn, final ApiService apiService) {
        return ObservableInjectors.userToken(context, apiService)
                .flatMap(new Func1<String, Observable<String>>() {
                    @Override
                    public Observable<String> call(String userToken) {
                        return ObservableInjectors.userTempToken(context, apiService, host, userToken);
                    }
                })
                .flatMap(new Func1<String, Observable<String>>() {
                    @Override
                    public Observable<String> call(String tempToken) {
                        return ObservableInjectors.ridebook(context, apiService, tempToken);
                    }
                })
                .flatMap(new Func1<String, Observable<String>>() {
                    @Override
                    public Observable<String> call(String rideBookId) {
                        return ObservableInjectors.sendMail(context, apiService, host, hostCdn, rideBookId);
                    }
                });
    }

    /**
     * Skips the request when the row says the mail was already sent. Otherwise it passes the
     * stored user token, its checksum against host and the subtoken, plus a link built from the
     * CDN host and that token. The sent flag is stored only after a status is emitted; the status
     * content isn't inspected.
     */
    private static Observable<String> sendMail(final Context context, ApiService apiService, String host, final String hostcdn, final String rideBookId) {
        final UserEntry.Row userRow = UserManager.getCurrentUser(context);
        if(userRow.hasMailBeenSent()) {
            return Observable.just(rideBookId);
        }
        String token = userRow.getToken();
        Observable<SendMailStatus> observable = apiService.sendMail(
                userRow.getServerId(),
                token,
                Utils.calvazaChecksum(host, token),
                userRow.getSubtoken(),
                new SendMailParam("Votre carnet de voyage", "https://"+hostcdn+"/tmptoken/"+token));
        return observable.flatMap(new Func1<SendMailStatus, Observable<String>>() {
            @Override
            public Observable<String> call(SendMailStatus sendMailStatus) {
                UserManager.setCurrentUserEmailSent(context);
                return Observable.just(rideBookId);
            }
        });
    }

    /**
     * With no stored id, it creates a book using the server id stored by the previous step and the
     * temp token. The new id is stored before it is emitted.
     */
    private static Observable<String> ridebook(final Context context, ApiService apiService, String tempToken) {
        UserEntry.Row userRow = UserManager.getCurrentUser(context);
        String rideBookId = userRow.getRideBookId();
        if(rideBookId != null) {
            return Observable.just(userRow.getRideBookId());
        }
        Observable<NewRideBook> observable = apiService.createBook(userRow.getServerId(), tempToken);
        return observable.flatMap(new Func1<NewRideBook, Observable<String>>() {
            @Override
            public Observable<String> call(NewRideBook newRideBook) {
                UserManager.setCurrentUserRideBookId(context, newRideBook.getId());
                return Observable.just(newRideBook.getId());
            }
        });
    }

    /**
     * A stored subtoken is reused, and then userToken goes unused. Otherwise the third stored
     * value is the created time plus remaining; for example, 1,000,000 plus 600,000 gives
     * 1,600,000. The returned user id becomes the server id that ridebook and sendMail read.
     */
    private static Observable<String> userTempToken(final Context context, ApiService apiService, String host, String userToken) {
        UserEntry.Row userRow = UserManager.getCurrentUser(context);
        String tempToken = userRow.getSubtoken();
        if(tempToken != null) {
            return Observable.just(userRow.getSubtoken());
        }
        Observable<TempToken> observable = apiService.createTempToken(userToken, Utils.calvazaChecksum(host, userToken));
        return observable.flatMap(new Func1<TempToken, Observable<String>>() {
            @Override
            public Observable<String> call(TempToken tempToken) {
                UserManager.setCurrentUserSubToken(context, tempToken.getToken(), tempToken.getCreated().getTime() + tempToken.getRemaining());
                UserManager.setCurrentUserServerId(context, tempToken.getUserId());
                return Observable.just(tempToken.getToken());
            }
        });
    }

    /**
     * With no stored token, it registers with the row's email and stores the token with created
     * time plus duration, summed the same way.
     */
    private static Observable<String> userToken(final Context context, ApiService apiService) {
        UserEntry.Row userRow = UserManager.getCurrentUser(context);
        String token = userRow.getToken();
        if(token != null) {
            return Observable.just(userRow.getToken());
        }
        Observable<User> observable = apiService.createUser(new CreateUserParams(userRow.getEmail()));
        return observable.flatMap(new Func1<User, Observable<String>>() {
            @Override
            public Observable<String> call(User user) {
                UserManager.setCurrentUserToken(context, user.getToken(), user.getCreated().getTime()+user.getDuration());
                return Observable.just(user.getToken());
            }
        });
    }

    /**
     * The RxJava adapter lets ApiService methods return Observables, and Gson converts the JSON
     * bodies.
     */
    public static ApiService apiService(String host) {
        return new Retrofit.Builder()
                .baseUrl("https://"+host)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
    }
}
