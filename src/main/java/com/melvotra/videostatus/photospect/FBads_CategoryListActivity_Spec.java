package com.melvotra.videostatus.photospect;

import com.melvotra.videostatus.videostaus.FBads_CategoryListAvtivity_vid;

/**
 * The category list of the Spectrum and Lyrical sections: the same screen, whose items open the
 * template preview.
 */
public class FBads_CategoryListActivity_Spec extends FBads_CategoryListAvtivity_vid {

    @Override
    protected Class<?> previewActivity() {
        // Only the preview screen opened by a tapped item differs from the parent list.
        return photoVideoActivity_Spec.class;
    }
}
