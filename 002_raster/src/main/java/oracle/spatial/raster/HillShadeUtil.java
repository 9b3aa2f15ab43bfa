/*
 * Computes a hillshade value for each pixel in a window of one band, with a fixed sun at altitude
 * 45 and azimuth 315. hillshade walks the window row by row and builds a 3x3 neighbourhood for
 * each cell from the full-tile band array, putting 0 wherever a neighbour falls outside the tile.
 * If any neighbour equals the no-data value the cell is treated as flat; otherwise calculateSlope
 * derives the gradient. calculateSlope also stores dx and dy in fields, and calculateAspectRadians
 * reads them, so slope must be computed before aspect. The results fill a compact array that
 * replaces the band.
 */
package oracle.spatial.raster;

import oracle.spatial.hadoop.imageprocessor.datatype.ImageBandWritable;

import org.apache.hadoop.io.DoubleWritable;

public class HillShadeUtil {
    
    /**
     * Sun height above the horizon and compass direction, both in degrees; zFactor scales the
     * slope before the arctangent.
     */
    private int altitude = 45;
    private int azimuth = 315;
    private double zFactor = 1;
    /**
     * Gradient components written by calculateSlope and read by calculateAspectRadians, so they
     * are shared between consecutive cells.
     */
    double dx;
    double dy;
    
    
      private void clearNeighborhood(double[] neighborhood) {
          
          for (int i=0; i<neighborhood.length; i++) {
              neighborhood[i]=0;
          }
      }
    
      /**
       * Returns 255 x (cos zenith x cos slope + sin zenith x sin slope x cos(azimuth - aspect));
       * nothing is clamped, so slopes facing away from the sun can give negative values.
       */
      private float calculateHillShade(double zenithRadians, double azimuthRadians, 
                                       double slopeRadians, double aspectRadians){

          //We need to multiply by 255 because it returns a factor that will give a hillshade between 1 and 0 instead of a value between 255 and 0
          return (float) (255.0 * ( (Math.cos(zenithRadians) * Math.cos(slopeRadians)) +
                              (Math.sin(zenithRadians) * Math.sin(slopeRadians) *
                              Math.cos(azimuthRadians - aspectRadians)) ) );
      }
      
      
      private double calculateNeighborValue(int width, float[] data, int xReference, boolean rightColumn, 
                                            int lastValue, int height, int yReference, boolean upperRow,
                                            boolean isCenterColumn, boolean centerRow){
          
          // Returns 0 for any neighbour outside the row range or across a tile edge, and also when
          // the index would run past lastValue.
          double neighboor = 0;
          
          //Verify that we do not leave the actual row
          if ((yReference<0) || (yReference>height))
                return neighboor;
          else {
              //We test output conditions on columns (8-5-2 | 7-4-1 | 6-3-0)
              if((!isCenterColumn) && (!rightColumn) && ((xReference<0) || (xReference%width == width-1))){
                  // A left neighbour that wraps to the previous row's last column means the centre
                  // is in column 0; with width 256 and position 512, index 511 has 511 % 256 =
                  // 255, so it reads as 0.
                  return neighboor;
              }
              else if ((!isCenterColumn) && (rightColumn) &&  ((xReference%width == 0) || (xReference>lastValue))){
                  // A right neighbour whose index lands on a multiple of width has wrapped to the
                  // start of the next row, so the centre was in the last column.
                  return neighboor;
              }else if (upperRow) {
                  if(xReference-width<0) return neighboor;
                  neighboor = data[xReference-width];
              } else if(centerRow) {
                  if (xReference>=lastValue) return neighboor;
                  neighboor = data[xReference];
              } else {
                  if(xReference+width>=lastValue) return neighboor;
                  neighboor = data[xReference+width];
              }
          }
          return neighboor;
      }
      
     
     /**
      * Fills the nine slots row-major from upper left; the trailing numbers give the keypad-style
      * order the other comments use, and row is the centre's row for the range check.
      */
     private void fillNeighborhoodValue(int width, float[] bandData, int lastValue, int height, int position, double[] neighborhood, int row) {
        //Starting from upper left neighboor 
        
        neighborhood[0] = calculateNeighborValue(width, bandData, position-1, false, lastValue, height, row-1, true, false, false); //8
        neighborhood[1] = calculateNeighborValue(width, bandData, position, false, lastValue, height, row-1, true, true, false); //5
        neighborhood[2] = calculateNeighborValue(width, bandData, position+1, true, lastValue, height, row-1, true, false, false); //2
        neighborhood[3] = calculateNeighborValue(width, bandData, position-1, false, lastValue, height, row, false, false, true); //7
        neighborhood[4] = calculateNeighborValue(width, bandData, position, false, lastValue, height, row, false, true, true); //4
        neighborhood[5] = calculateNeighborValue(width, bandData, position+1, true, lastValue, height, row, false, false, true); //1
        neighborhood[6] = calculateNeighborValue(width, bandData, position-1, false, lastValue, height, row+1, false, false, false); //6
        neighborhood[7] = calculateNeighborValue(width, bandData, position, false, lastValue, height, row+1, false, true, false); //3
        neighborhood[8] = calculateNeighborValue(width, bandData, position+1, true, lastValue, height, row+1, false, false, false); //0

      }
        
      /**
       * Processes one band: band is 1-based here, while getBand and replaceBand take the 0-based
       * index.
       */
      public void hillshade(int lastValue, double pixelXWidth, double pixelYWidth, DoubleWritable noData,
                            ImageBandWritable image, int newWidth, int newHeight, int band, int startX,
                            int startY, int endX, int endY, int width, int height) {

          float noDataValue = 0;
          double slopeRadians = 0;
          float hillShade = 0;
          double aspectRadians = 0;

          // zen_deg = 90 - altitude
          int zenithDegrees = 90 - altitude;
          //convert to radians -> deg x (pi/180) 
          double zenithRadians = zenithDegrees * Math.PI / 180.0;

          //azimuth_math = 360 - azimuth + 90
          int azimuth_math = 360 - azimuth + 90;

          if (azimuth_math > 360)
              azimuth_math = azimuth_math - 360;

          //  convert to radians
          double azimuthRadians = azimuth_math * Math.PI / 180.0;

          // When noData is null, noDataValue stays 0, so any neighbour equal to 0, including
          // out-of-tile ones, makes the cell flat.
          if (noData != null) {
              noDataValue = (float) noData.get();
              System.out.println("No data value for band " + band + " is " + noDataValue);
              noData=null;
          }
          // The output holds only the trimmed window, written row-major through position, not
          // through the full-tile index.
          float[] finalFloatData = new float[newWidth*newHeight];

          float[] bandData = image.getBand(band - 1);

          double[] neighborhood= new double[9];

          int position = 0;
          
          float slope = 0;
          for (int jj = startY; jj <endY; jj++) {
              for (int ii = startX; ii <endX; ii++) {
                  // Seeding the slope with NaN marks the cell as having no no-data neighbour yet.
                  slope= Float.NaN;
                  try {
                    // The centre index is in full-tile coordinates (width x jj + ii), since
                    // bandData still holds the untrimmed tile.
                    fillNeighborhoodValue(width, bandData, lastValue, height, (width * jj + ii), neighborhood, jj); 
                  }catch (Exception e){
                      System.out.println("Problem while filling neighbor matrix" + e.getMessage());
                  }
                  
                  //If at least one neighbour is ND the slope is set to 0.
                  for (int i=0; i<9; i++) {
                      // A flat cell gets slope 0, so sin(slope) is 0 and the result is 255 x
                      // cos(0.785), about 180.3, whatever aspect the stale dx and dy give.
                      if (neighborhood[i]==noDataValue) {
                            slope=0;                         
                            break;                           
                      }
                  }
                  //No ND neighbour found: compute the slope
                  if (Float.isNaN(slope)) {
                      //STORE SLOPE
                      slope = (float) calculateSlope(neighborhood, pixelXWidth, pixelYWidth);
                  } 
                  
                  //Calculate Hillshade for each pixel in the band 
                  clearNeighborhood(neighborhood);
                  slopeRadians = Math.atan(slope * zFactor);
                  aspectRadians = calculateAspectRadians();
                  // With dx = -5 and dy = 0: the slope is atan 5, about 1.373 radians, the aspect
                  // is 0, and the result is 255 x (0.139 - 0.490), about -89.7.
                  hillShade = calculateHillShade(zenithRadians, azimuthRadians, slopeRadians, aspectRadians); 
                  finalFloatData[position] = hillShade;
                  position += 1;
                  
              }
          }
          image.replaceBand(finalFloatData, band - 1);
          finalFloatData = null;
      }
    
    
     /**
      * atan2(dy, -dx) is wrapped into [0, 2π); when dx is 0, the aspect is π/2 for positive dy,
      * 3π/2 for negative dy, and 0 when both are zero.
      */
     private double calculateAspectRadians() {
                   
          double aspectRadians=0;
          if (dx!=0) {
            aspectRadians=Math.atan2(dy, -dx);
            if(aspectRadians<0)
                aspectRadians = (2.0 * Math.PI) + aspectRadians;
          } else {
              if (dy>0) aspectRadians = Math.PI/2.0;
              else if (dy < 0) aspectRadians = 3.0 * (Math.PI / 2.0);
            }
          
          return aspectRadians;
      }
    
    /**
     * Returns the gradient magnitude as rise over run; the caller takes the arctangent. The y
     * divisor uses the absolute pixel height, so a negative geo-transform height doesn't flip dy.
     */
    private double calculateSlope(double[] neighboors, double pixelWidthX, double pixelWidthY) {
      // Horn's 1-2-1 weighted differences. With the left column all 10, the right column all 0 and
      // a cell size of 1, dx = -40 / 8 = -5.
      dx = ((neighboors[2] + 2 * neighboors[5] + neighboors[8]) -
              (neighboors[0] + 2 * neighboors[3] + neighboors[6])) / (8.0 * pixelWidthX);

      dy = ((neighboors[6] + 2 * neighboors[7] + neighboors[8]) -
              (neighboors[0] + 2 * neighboors[1] + neighboors[2])) / (8.0 * Math.abs(pixelWidthY));
      
      // Continuing the example, dx = -5 with dy = 0 gives a slope of 5.
      return Math.sqrt(Math.pow(dx, 2.0) +  Math.pow(dy,2.0));
      }
}
