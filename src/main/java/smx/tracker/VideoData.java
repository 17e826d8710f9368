/*
 * Carries one timestamped chunk of video or target data. Its dataType is compared with VIDEO_TYPE
 * or TARGET_TYPE. Both arrays are kept as passed, not copied, and index and timestamp have no
 * public getter.
 */
package smx.tracker;

public class VideoData {

   private double timestamp;
   private byte[] data;
   private char []charData;
   private int dataType;
   public static int VIDEO_TYPE = 0;
   public static int TARGET_TYPE = 1;
   long index;
   long size;
   
   VideoData(double timestamp, byte [] data, char [] charData, int dataType, long size, long index ) {
      this.timestamp = timestamp;
      this.data      = data;
      this.charData  = charData;
      this.dataType  = dataType;
      this.size      = size;
      this.index     = index;
   }
   
   public byte[] getData() {
      return data;
   }
   
   public char []getCharData() {
      return charData;
   }
   
   public int getDataType() {
      return dataType;
   }
   
   public long getSize() {
      return size;
   }
}
