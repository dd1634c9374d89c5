/*
 * Declares three Retrofit calls against the tag server. Create and delete return the raw body, and
 * search returns parsed default tags. Gson serializes each Tag or query body as JSON.
 */
package net.garsatix.myappfinder.io;

import okhttp3.ResponseBody;

import net.garsatix.myappfinder.io.model.DefaultTagQuery;
import net.garsatix.myappfinder.io.model.DefaultTagsResponse;
import net.garsatix.myappfinder.io.model.Tag;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface TagApi {
    @POST("tags") Call<ResponseBody> createTag(@Body Tag tag);

    @POST("default_tags/search") Call<DefaultTagsResponse>
            searchDefaultTags(@Body DefaultTagQuery query);

    @DELETE("tags/{id}") Call<ResponseBody> deleteTag(@Path("id") String id);
}
