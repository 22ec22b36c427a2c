/*
 * Retrofit interface with two generic POST calls whose path is the whole relative endpoint,
 * inserted with encoded set to true so its slashes are kept. postForResponse returns the standard
 * response wrapper; postEncrypted returns the encrypted envelope.
 */
package work;

import com.garvotor.epassbase.bean.BaseResponse;
import com.garvotor.epassbase.bean.EncrypteData;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface EpassWorkService {


    @POST("{url}")
    Observable<BaseResponse<Object>> postForResponse(@Path(value = "url",encoded = true) String url, @Body Object param);

    @POST("{url}")
    Observable<EncrypteData> postEncrypted(@Path(value = "url", encoded = true) String url, @Body Object param);


}
