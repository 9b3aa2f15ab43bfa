package oracle.spatial.hadoop.rasterapi.core.jobs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Stand-in for the raster API's loader job. It runs in the calling JVM: each file is read and
 * saved with the tile overlap under the output folder + the file's path + ".ohif", relative to the
 * working directory, which stands in for the user's HDFS home. The GDAL path and the thumbnail
 * folder are kept but not acted on.
 */
public class RasterLoaderJob {

    private String filesToLoad;
    private String outputFolder;
    private String rasterThumbnailFolder;
    private String tileOverlap;
    private String gdalPath;

    public void setFilesToLoad(String filesToLoad) {
        this.filesToLoad = filesToLoad;
    }

    public void setOutputFolder(String outputFolder) {
        this.outputFolder = outputFolder;
    }

    public void setRasterThumbnailFolder(String rasterThumbnailFolder) {
        this.rasterThumbnailFolder = rasterThumbnailFolder;
    }

    public void setTileOverlap(String tileOverlap) {
        this.tileOverlap = tileOverlap;
    }

    public void setGdalPath(String gdalPath) {
        this.gdalPath = gdalPath;
    }

    /** Returns false, without loading the rest, at the first file that is missing or unreadable. */
    public boolean execute() throws IOException {
        for (String file : filesToLoad.split(",")) {
            GeoTiff raster;
            try {
                raster = GeoTiff.read(new File(file));
            } catch (Exception e) {
                return false;
            }
            File ohif = new File(outputFolder + file + ".ohif");
            ohif.getParentFile().mkdirs();
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(ohif))) {
                out.writeObject(raster);
                out.writeInt(Integer.parseInt(tileOverlap));
            }
        }
        return true;
    }
}
