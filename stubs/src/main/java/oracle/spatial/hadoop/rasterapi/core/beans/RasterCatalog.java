package oracle.spatial.hadoop.rasterapi.core.beans;

/**
 * Stand-in for the raster API's catalog. It hands its rasters to the processor job one a line, as
 * "location;band order;data type".
 */
public class RasterCatalog {

    private final StringBuilder rasters = new StringBuilder();

    public void addRasterToCatalog(Raster raster) {
        rasters.append(raster.rasterLocation).append(';').append(raster.bandsOrder).append(';')
               .append(raster.dataType).append('\n');
    }

    public String getCompactCatalog() {
        return rasters.toString();
    }
}
