/*
 * Holds two string lists, one of image paths and one of messages, as the caller passed them; any
 * pairing by position is left to whoever reads both getters.
 */
package net.ixvetec.eschool.sharedlib.events;

import java.util.List;

public class EventImagePreviewImagesSelected {
    private final List<String> imagesPaths;
    private final List<String> imagesMessages;

    public EventImagePreviewImagesSelected(List<String> imagesPaths,List<String> imagesMessages){
        this.imagesPaths=imagesPaths;
        this.imagesMessages=imagesMessages;
    }

    public List<String> getImagesPaths() {
        return imagesPaths;
    }

    public List<String> getImagesMessages() {
        return imagesMessages;
    }
}
