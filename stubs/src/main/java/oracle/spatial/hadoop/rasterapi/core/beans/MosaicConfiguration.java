package oracle.spatial.hadoop.rasterapi.core.beans;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the raster API's mosaic settings. They are kept under their setters' names and
 * handed to the processor job as "name=value" lines.
 */
public class MosaicConfiguration {

    private final Map<String, Object> settings = new LinkedHashMap<>();

    public void setBands(int bands) {
        settings.put("bands", bands);
    }

    public void setDirectory(String directory) {
        settings.put("directory", directory);
    }

    public void setFileName(String fileName) {
        settings.put("fileName", fileName);
    }

    public void setFileSystem(String fileSystem) {
        settings.put("fileSystem", fileSystem);
    }

    public void setFormat(String format) {
        settings.put("format", format);
    }

    public void setSrid(String srid) {
        settings.put("srid", srid);
    }

    public void setWidth(int width) {
        settings.put("width", width);
    }

    public void setHeight(int height) {
        settings.put("height", height);
    }

    public void setPixelType(String pixelType) {
        settings.put("pixelType", pixelType);
    }

    public void setNoData(String noData) {
        settings.put("noData", noData);
    }

    public void setOrderAlgorithm(String orderAlgorithm) {
        settings.put("orderAlgorithm", orderAlgorithm);
    }

    public void setOrder(String order) {
        settings.put("order", order);
    }

    public void setPixelXWidth(double pixelXWidth) {
        settings.put("pixelXWidth", pixelXWidth);
    }

    public void setPixelYWidth(double pixelYWidth) {
        settings.put("pixelYWidth", pixelYWidth);
    }

    public void setUpperLeftX(double upperLeftX) {
        settings.put("upperLeftX", upperLeftX);
    }

    public void setUpperLeftY(double upperLeftY) {
        settings.put("upperLeftY", upperLeftY);
    }

    public void setProcessingClasses(String processingClasses) {
        settings.put("processingClasses", processingClasses);
    }

    public String getCompactMosaic() {
        StringBuilder compact = new StringBuilder();
        settings.forEach((name, value) -> compact.append(name).append('=').append(value).append('\n'));
        return compact.toString();
    }
}
