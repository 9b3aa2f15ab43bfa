package oracle.spatial.hadoop.imageprocessor.process;

import oracle.spatial.hadoop.imageprocessor.datatype.ImageBandWritable;

import org.apache.hadoop.mapreduce.Mapper;

/**
 * Stand-in for the raster API's processing class type: the processor job loads each class named
 * in the mosaic's processing classes and hands it every tile in turn.
 */
public interface ImageProcessorInterface {

    ImageBandWritable process(ImageBandWritable imageBandWritable, Mapper.Context context) throws Exception;
}
