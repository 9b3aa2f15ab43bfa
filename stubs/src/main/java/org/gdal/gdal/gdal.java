package org.gdal.gdal;

/**
 * Stand-in for the GDAL Java binding's gdal class, which needs a native library that no registry
 * serves. It holds only the data type sizes that the processing classes ask for.
 */
public class gdal {

    /** Bits of a GDAL data type: 1 Byte, 2 UInt16, 3 Int16, 4 UInt32, 5 Int32, 6 Float32, 7 Float64. */
    public static int GetDataTypeSize(int dataType) {
        return new int[] {0, 8, 16, 16, 32, 32, 32, 64}[dataType];
    }
}
