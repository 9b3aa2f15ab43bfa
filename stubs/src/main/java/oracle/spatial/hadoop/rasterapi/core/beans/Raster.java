package oracle.spatial.hadoop.rasterapi.core.beans;

/**
 * Stand-in for the raster API's catalog entry: a loaded raster's location, band order and data
 * type. The band count is kept but not acted on.
 */
public class Raster {

    private int bands;
    String bandsOrder;
    int dataType;
    String rasterLocation;

    public void setBands(int bands) {
        this.bands = bands;
    }

    public void setBandsOrder(String bandsOrder) {
        this.bandsOrder = bandsOrder;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setRasterLocation(String rasterLocation) {
        this.rasterLocation = rasterLocation;
    }
}
