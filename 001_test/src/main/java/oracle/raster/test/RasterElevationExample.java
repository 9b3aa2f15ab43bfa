/*
 * Loads one elevation GeoTIFF into tiled form with a loader job and, only if that job reports
 * success, runs a processor job over the loaded result. The processor is driven by two objects
 * built here: a mosaic configuration that fixes the output grid, format and processing class, and
 * a catalog listing the loaded raster. Both jobs share the same GDAL library and data paths. Every
 * outcome, including an exception from either job, ends in a console message.
 */
package oracle.raster.test;

import oracle.spatial.hadoop.rasterapi.core.HadoopConfiguration;
import oracle.spatial.hadoop.rasterapi.core.beans.MosaicConfiguration;
import oracle.spatial.hadoop.rasterapi.core.beans.Raster;
import oracle.spatial.hadoop.rasterapi.core.beans.RasterCatalog;
import oracle.spatial.hadoop.rasterapi.core.jobs.RasterLoaderJob;
import oracle.spatial.hadoop.rasterapi.core.jobs.RasterProcessorJob;

public class RasterElevationExample {

    public static void main(String[] args) {
        HadoopConfiguration hadoopConf = new HadoopConfiguration();
        String gdalData = "/opt/oracle/oracle-spatial-graph/spatial/raster/gdal/data";
        hadoopConf.setGdalDataPath(gdalData);

        // The loader and the processor run from different job jars, so the processor later gets
        // its own configuration naming its jar.
        hadoopConf.setMapreduceJobJar("hadoop-imageloader.jar");
        String rasterDirectory = "/opt/oracle/oracle-spatial-graph/spatial/raster/Raster-HOL/data/raster/NapaDEM.tif";
        RasterLoaderJob loader = hadoopConf.createRasterLoaderJob();
        loader.setFilesToLoad(rasterDirectory);
        loader.setOutputFolder("exercise2");
        loader.setRasterThumbnailFolder("/opt/shareddir/spatial");
        // Overlap is passed as text, not a number.
        loader.setTileOverlap("30");
        
        String gdalDirectory = "/opt/oracle/oracle-spatial-graph/spatial/raster/gdal/lib";
        try {
            loader.setGdalPath(gdalDirectory);
            // On false the processor is skipped entirely, because it reads the files this job
            // writes.
            boolean loaderSuccess = loader.execute();
            if (loaderSuccess) {
                System.out.println("Successfully executed loader job");
                
                //creating the processor job for that mosaic
                hadoopConf = new HadoopConfiguration();
                // The data path is set again because this is a new configuration object.
                hadoopConf.setGdalDataPath(gdalData);
                
                hadoopConf.setMapreduceJobJar("hadoop-imageprocessor.jar");

                RasterProcessorJob processor = hadoopConf.createRasterProcessorJob();
                processor.setGdalPath(gdalDirectory);

                MosaicConfiguration mosaic = new MosaicConfiguration();
                mosaic.setBands(1);
                mosaic.setDirectory("/opt/shareddir/spatial"); 
                mosaic.setFileName("APIMosaicSlope");
                mosaic.setFileSystem("FS");
                mosaic.setFormat("GTIFF");
                mosaic.setSrid("32610"); 
                mosaic.setWidth(1400);
                mosaic.setHeight(870);
                mosaic.setPixelType("6");
                mosaic.setNoData("#00");
                mosaic.setOrderAlgorithm("2");
                mosaic.setOrder("1");
                // With width and height these fix the output extent: 1400 × 48.416923 ≈ 67783.69
                // east of 520284.69, and the negative Y step puts the bottom edge 870 × 48.416923
                // ≈ 42122.72 below 4305151.84, near 4263029.12.
                mosaic.setPixelXWidth(48.416923); 
                mosaic.setPixelYWidth(-48.416923); 
                mosaic.setUpperLeftX(520284.694956);
                mosaic.setUpperLeftY(4305151.843027);
                // Named by its fully qualified class name, so a wrong name only surfaces when the
                // processor job runs.
                mosaic.setProcessingClasses("oracle.spatial.hadoop.imageprocessor.process.ImageSlope");

                RasterCatalog catalog = new RasterCatalog();
                
                Raster raster = new Raster();
                raster.setBands(1);
                raster.setBandsOrder("1");
                // Kept equal to the mosaic's pixel type of 6, and its single band matches the
                // mosaic's one band.
                raster.setDataType(6);
                // The loader's output folder followed by the source file's full path with .ohif
                // appended, so changing either the output folder or the input path above requires
                // changing this string too.
                raster.setRasterLocation("exercise2/opt/oracle/oracle-spatial-graph/spatial/raster/Raster-HOL/data/raster/NapaDEM.tif.ohif");
                catalog.addRasterToCatalog(raster);

                // Both compact forms are taken after all setters, so any setting added later must
                // come before these calls.
                processor.setMosaicConfigurationObject(mosaic.getCompactMosaic());
                processor.setCatalogObject(catalog.getCompactCatalog());
                boolean processorSuccess = processor.execute();
                if (processorSuccess) {
                    System.out.println("Successfully executed processor job");
                } else {
                    System.out.println("Failed to execute processor job");
                }
            } else {
                System.out.println("Failed to execute loader job");
            }
        } catch (Exception e) {
            // Also catches exceptions from setGdalPath and from the processor job; the stack trace
            // is not printed.
            System.out.println("Problem when trying to execute raster loader " + e.getMessage());
        }
    }
}
