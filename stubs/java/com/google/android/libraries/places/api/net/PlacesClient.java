package com.google.android.libraries.places.api.net;

import android.graphics.Bitmap;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.PhotoMetadata;
import com.google.android.libraries.places.api.model.Place;
import java.util.ArrayList;
import java.util.List;

/** Places stand-in (see {@link Places}): answers from the places that it was given. */
public class PlacesClient {

    /** The place with the fields asked for; an unknown place fails with an ApiException. */
    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        List<Bitmap> photos = Places.photosOf(request.getPlaceId());
        if (photos == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.ERROR, "NOT_FOUND: " + request.getPlaceId())));
        }
        List<PhotoMetadata> metadatas = null;
        if (request.getPlaceFields().contains(Place.Field.PHOTO_METADATAS)) {
            metadatas = new ArrayList<>();
            for (Bitmap photo : photos) metadatas.add(new PhotoMetadata(photo));
        }
        return Tasks.forResult(new FetchPlaceResponse(new Place(metadatas)));
    }

    /** The photo, scaled down (aspect kept) to fit the maximum width and height asked for. */
    public Task<FetchPhotoResponse> fetchPhoto(FetchPhotoRequest request) {
        Bitmap photo = request.getPhotoMetadata().getPhoto();
        float scale = 1f;
        if (request.getMaxWidth() != null) scale = Math.min(scale, request.getMaxWidth() / (float) photo.getWidth());
        if (request.getMaxHeight() != null) scale = Math.min(scale, request.getMaxHeight() / (float) photo.getHeight());
        if (scale < 1f) {
            photo = Bitmap.createScaledBitmap(photo, Math.max(1, Math.round(photo.getWidth() * scale)),
                    Math.max(1, Math.round(photo.getHeight() * scale)), true);
        }
        return Tasks.forResult(new FetchPhotoResponse(photo));
    }
}
