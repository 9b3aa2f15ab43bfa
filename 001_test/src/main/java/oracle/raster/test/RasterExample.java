/*
 * Loads three GeoTIFF images into tiled form with one loader job and, only if it reports success,
 * runs a processor job that builds a single three-band GeoTIFF mosaic from them. The processor
 * takes a mosaic configuration fixing the output grid and format, and a catalog listing one entry
 * per loaded image. No processing class is set, so the processor is given only the grid and the
 * catalog. Both jobs share the same GDAL library and data paths, and every outcome, including an
 * exception, ends in a console message.
 */
package oracle.raster.test;

import oracle.spatial.hadoop.rasterapi.core.HadoopConfiguration;
import oracle.spatial.hadoop.rasterapi.core.beans.MosaicConfiguration;
import oracle.spatial.hadoop.rasterapi.core.beans.Raster;
import oracle.spatial.hadoop.rasterapi.core.beans.RasterCatalog;
import oracle.spatial.hadoop.rasterapi.core.jobs.RasterLoaderJob;
import oracle.spatial.hadoop.rasterapi.core.jobs.RasterProcessorJob;

public class RasterExample {

    public static void main(String[] args) {
        HadoopConfiguration hadoopConf = new HadoopConfiguration();
        String gdalData = "/opt/oracle/oracle-spatial-graph/spatial/raster/gdal/data";
        hadoopConf.setGdalDataPath(gdalData);

        // The processor needs a different job jar, which is why a second configuration is created
        // after loading.
        hadoopConf.setMapreduceJobJar("hadoop-imageloader.jar");
        // A single comma-separated string holding three input paths; each one reappears below as a
        // catalog entry.
        String rasterDirectory = "/opt/oracle/oracle-spatial-graph/spatial/raster/Raster-HOL/data/raster/hawaii.tif,/opt/oracle/oracle-spatial-graph/spatial/raster/Raster-HOL/data/raster/kahoolawe.tif,/opt/oracle/oracle-spatial-graph/spatial/raster/Raster-HOL/data/raster/maui.tif";
        RasterLoaderJob loader = hadoopConf.createRasterLoaderJob();
        loader.setFilesToLoad(rasterDirectory);
        loader.setOutputFolder("exercise1");
        loader.setRasterThumbnailFolder("/opt/shareddir/spatial");
        // Overlap is passed as text, not a number.
        loader.setTileOverlap("50");
        
        String gdalDirectory = "/opt/oracle/oracle-spatial-graph/spatial/raster/gdal/lib";
        try {
            loader.setGdalPath(gdalDirectory);
            // A false result skips the whole processor step, since the catalog below points at
            // files this job produces.
            boolean loaderSuccess = loader.execute();
            if (loaderSuccess) {
                System.out.println("Successfully executed loader job");
                
                //creating the processor job for that mosaic
                hadoopConf = new HadoopConfiguration();
                // Set again because this configuration object is new.
                hadoopConf.setGdalDataPath(gdalData);

                hadoopConf.setMapreduceJobJar("hadoop-imageprocessor.jar");

                RasterProcessorJob processor = hadoopConf.createRasterProcessorJob();
                processor.setGdalPath(gdalDirectory);

                MosaicConfiguration mosaic = new MosaicConfiguration();
                // Three bands here match the three bands declared for each catalog raster below.
                mosaic.setBands(3);
                mosaic.setDirectory("/opt/shareddir/spatial");
                mosaic.setFileName("APIMosaicFS");
                mosaic.setFileSystem("FS");
                mosaic.setFormat("GTIFF");
                mosaic.setSrid("26904");
                mosaic.setWidth(1600);
                mosaic.setHeight(986);
                mosaic.setPixelType("1");
                mosaic.setNoData("#FFFFFF");
                mosaic.setOrderAlgorithm("2");
                mosaic.setOrder("1");
                // With width and height these fix the output extent: 1600 × 280.388143 ≈ 448621.03
                // east of 556958.99, reaching about 1005580.01, and the negative Y step puts the
                // bottom edge 986 × 280.388143 ≈ 276462.71 below 2350324.08, near 2073861.37.
                mosaic.setPixelXWidth(280.388143);
                mosaic.setPixelYWidth(-280.388143);
                mosaic.setUpperLeftX(556958.98561);
                mosaic.setUpperLeftY(2350324.082505);

                RasterCatalog catalog = new RasterCatalog();
                
                // Each catalog entry uses a new Raster object, the same band count and order, and
                // a data type equal to the mosaic's pixel type of 1.
                Raster raster = new Raster();
                raster.setBands(3);
                raster.setBandsOrder("1,2,3");
                raster.setDataType(1);
                // The loader's output folder followed by the source file's full path with .ohif
                // appended; changing the output folder or an input path above requires changing
                // these three locations as well.
                raster.setRasterLocation("exercise1/opt/oracle/oracle-spatial-graph/spatial/raster/Raster-HOL/data/raster/hawaii.tif.ohif");
                catalog.addRasterToCatalog(raster);
                
                raster = new Raster();
                raster.setBands(3);
                raster.setBandsOrder("1,2,3");
                raster.setDataType(1);
                raster.setRasterLocation("exercise1/opt/oracle/oracle-spatial-graph/spatial/raster/Raster-HOL/data/raster/kahoolawe.tif.ohif");
                catalog.addRasterToCatalog(raster);
                
                raster = new Raster();
                raster.setBands(3);
                raster.setBandsOrder("1,2,3");
                raster.setDataType(1);
                raster.setRasterLocation("exercise1/opt/oracle/oracle-spatial-graph/spatial/raster/Raster-HOL/data/raster/maui.tif.ohif");
                catalog.addRasterToCatalog(raster);

                // The compact forms are taken only after all three rasters are added, so any
                // catalog entry added after these calls would not reach the job.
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
            // Also catches exceptions from setGdalPath and from the processor job; only the
            // exception message is printed.
            System.out.println("Problem when trying to execute raster loader " + e.getMessage());
        }
    }
}
