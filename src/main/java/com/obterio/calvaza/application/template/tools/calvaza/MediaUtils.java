/*
 * Builds, once at construction, the list of playable media for one stop. Each asset reference in
 * the current language is matched by its usage prefix to a media type, and the referenced asset is
 * looked up through WZData. The asset's source URI then becomes the media location, and title and
 * description are copied from the asset's metadata. Results keep the order of the asset
 * references, and a reference whose usage matches no branch is left out.
 */
package com.obterio.calvaza.application.template.tools.calvaza;

import android.content.Context;

import com.obterio.module.databinding.results.Asset;
import com.obterio.module.databinding.results.AssetRef;
import com.obterio.module.databinding.results.Property;
import com.obterio.module.databinding.results.PropertySet;
import com.obterio.module.databinding.results.Stop;
import com.obterio.module.mediaplayer.media.AbstractMedia;
import com.obterio.module.mediaplayer.media.AudioLoopMedia;
import com.obterio.module.mediaplayer.media.AudioMedia;
import com.obterio.module.mediaplayer.media.GameZipMedia;
import com.obterio.module.mediaplayer.media.ImageMedia;
import com.obterio.module.mediaplayer.media.QuizMedia;
import com.obterio.module.mediaplayer.media.VideoMedia;
import com.obterio.module.mediaplayer.media.YoutubeMedia;
import com.obterio.calvaza.application.template.tools.Tools;
import com.obterio.calvaza.application.template.tools.i18n.I18N;
import com.obterio.calvaza.application.template.tools.resources.ResTools;

import java.util.ArrayList;

/**
 * Restore media in stop
 */

public class MediaUtils {
    /**
     * Filled only by the constructor; getMedias hands out this same list.
     */
    private final ArrayList<AbstractMedia> mMedias = new ArrayList<>();

    public MediaUtils(Context context, Stop stop) {
        String mediaFolderPath = "file://" + Tools.getLocalFilesPath(context) + WZData.with(context).getCurrentTour().getId().replace(":", "-");

        String currentLang = I18N.getCurrentLanguage(context);
        WZData wz = WZData.with(context);

        // Asset references are taken for the current language only.
        for (AssetRef assetRef : stop.getAssetRefList(currentLang)) {
            AbstractMedia media = null;
            Asset asset = null;
            if (assetRef.getUsage().startsWith("image/")) {
                asset = wz.getAsset(assetRef.getId());
                media = new ImageMedia(mediaFolderPath + asset.getSource().getUri(), asset.getId());
            } else if (assetRef.getUsage().startsWith("videoyt/")) {
                asset = wz.getAsset(assetRef.getId());
                // YouTube media uses the asset URI unchanged, without the local folder prefix.
                media = new YoutubeMedia(asset.getSource().getUri(), asset.getId());
            } else if (assetRef.getUsage().startsWith("video/")) {
                asset = wz.getAsset(assetRef.getId());
                // Each of the three flags is read through ResTools with false passed as the
                // default.
                media = new VideoMedia(mediaFolderPath + asset.getSource().getUri(), asset.getId(), ResTools.getBool("does_not_crop_video", false, context), ResTools.getBool("does_not_crop_fullscreen_video", false, context), ResTools.getBool("should_hide_video_controls_in_poi_details", false, context));
            } else if (assetRef.getUsage().startsWith("audio/")) {
                asset = wz.getAsset(assetRef.getId());
                // Checked inside the audio branch, so a usage starting "audio/loop" gives looping
                // audio and any other "audio/" usage gives plain audio.
                if (assetRef.getUsage().startsWith("audio/loop")) {
                    media = new AudioLoopMedia(mediaFolderPath + asset.getSource().getUri(), asset.getId());
                } else {
                    media = new AudioMedia(mediaFolderPath + asset.getSource().getUri(), asset.getId());
                }
            } else if (assetRef.getUsage().startsWith("quizz/")) {
                asset = wz.getAsset(assetRef.getId());
                media = new QuizMedia(mediaFolderPath + asset.getSource().getUri(), asset.getId());
            } else if (assetRef.getUsage().startsWith("zip/")) {
                asset = wz.getAsset(assetRef.getId());
                // A zip asset without the "game" tag value leaves media null and is skipped.
                if(wz.assetHasTagValue(asset, "game")) {
                    PropertySet propSet = wz.getPropertySetByName(asset, "metadata");
                    for (Property property : propSet.getPropertyList(I18N.getCurrentLanguage(context))) {
                        String name = property.getName();
                        // A metadata property named "type" with text "quiz" makes the zip a quiz;
                        // null names are skipped before comparing.
                        if (name != null && name.equals("type") && property.getText().equals("quiz")) {
                            media = new QuizMedia(mediaFolderPath + asset.getSource().getUri(), asset.getId());
                        }
                    }
                    // Any other game zip falls back to GameZipMedia.
                    if(media == null) {
                        media = new GameZipMedia(mediaFolderPath + asset.getSource().getUri(), asset.getId());
                    }
                }
            }

            if (media != null) {
                //retrieve infos
                if (asset != null) {
                    PropertySet propSet = wz.getPropertySetByName(asset, "metadata");
                    // If several title or description properties exist, the last one read wins.
                    for (Property property : propSet.getPropertyList(I18N.getCurrentLanguage(context))) {
                        String name = property.getName();
                        if (name != null) {
                            if (name.equals("title"))
                                media.setTitle(property.getText());
                            else if (name.equals("description"))
                                media.setDescription(property.getText());
                        }
                    }
                }
                mMedias.add(media);
            }
        }

    }

    /**
     * Returns the internal list, not a copy, so a caller that changes it changes this object's
     * media.
     */
    public ArrayList<AbstractMedia> getMedias() {
        return mMedias;
    }
}
