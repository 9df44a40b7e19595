/*
 * Plain holder for a background image's file id, path and selected state.
 */
package welvirex.aartisangrah;

public class GalleryInfo {
    int fileID;
    String filePath;
    boolean isSelected;
}
