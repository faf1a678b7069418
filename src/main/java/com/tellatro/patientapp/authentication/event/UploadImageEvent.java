/*
 * Mutable wrapper around one RoundedImageView. The constructor sets it and setProfileImage can
 * replace it, and getProfileImage returns whatever was stored last, null included.
 */
package com.tellatro.patientapp.authentication.event;

import com.makeramen.roundedimageview.RoundedImageView;

public class UploadImageEvent {

    private RoundedImageView profileImage;

    public UploadImageEvent(RoundedImageView profileImage){
        this.profileImage = profileImage;
    }

    public RoundedImageView getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(RoundedImageView profileImage) {
        this.profileImage = profileImage;
    }
}
