package oracle.spatial.hadoop.rasterapi.core;

import oracle.spatial.hadoop.rasterapi.core.jobs.RasterLoaderJob;
import oracle.spatial.hadoop.rasterapi.core.jobs.RasterProcessorJob;

/**
 * Stand-in for the raster API's Hadoop configuration. The jobs run in the calling JVM, so the GDAL
 * data path and the MapReduce job jar are kept but not acted on.
 */
public class HadoopConfiguration {

    private String gdalDataPath;
    private String mapreduceJobJar;

    public void setGdalDataPath(String gdalDataPath) {
        this.gdalDataPath = gdalDataPath;
    }

    public void setMapreduceJobJar(String mapreduceJobJar) {
        this.mapreduceJobJar = mapreduceJobJar;
    }

    public RasterLoaderJob createRasterLoaderJob() {
        return new RasterLoaderJob();
    }

    public RasterProcessorJob createRasterProcessorJob() {
        return new RasterProcessorJob();
    }
}
