package com.fenlavan.comm;

/**
 * Defines a frame of CAN data.
 */
public class CanFrame {

    /**
     * indicates that this is a remote frame request frame
     */
    public boolean remoteFrameRequest = false;
    /**
     * indicates the arbitration ID is in extended format
     */
    public boolean extendedID = false;
    /**
     * indicates the message center that the frame was received in
     */
    public int messageCenter;
    /**
     * arbitration ID for the frame
     */
    public int ID;
    /**
     * number of valid bytes in data array(0-8)
     */
    public int length;
    /**
     * contains the frame data
     */
    public byte[] data = new byte[8];

    /**
     * Creates an empty CanFrame object.
     */
    public CanFrame() {
    }

    /**
     * Sets up a CANFrame object.
     * @param ID Arbitration ID
     * @param extendedID use extended ID if true
     * @param buf Data array
     * @param length Number of bytes to copy from buf
     */
    public CanFrame(int ID, boolean extendedID, byte[] buf, int length) {
        this.ID = ID;
        this.extendedID = extendedID;
        // Throws IndexOutOfBoundsException if length exceeds 8 or buf.length, or is negative. In
        // that case no frame is created.
        System.arraycopy(buf, 0, data, 0, length);
        this.length = length;
    }

    /**
     * Returns the message center the frame was received in.
     * @return message center
     */
    public int getMessageCenter() {
        return messageCenter;
    }

    /**
     * Returns a reference to the data array for the CanFrame.
     * Do not modify this array without calling the setData() method.
     * @return data array
     */
    public byte[] getData() {
        // Returns the live array, not a copy. Writing into it changes the frame but leaves length
        // untouched.
        return data;
    }

    /**
     * Returns true if the arbitration ID is in extended format.
     * @return true if extended ID
     */
    public boolean getExtendedID() {
        return extendedID;
    }

    /**
     * Gets the Arbitration ID for the CanFrame.
     * @return Arbitration ID
     */
    public int getID() {
        return ID;
    }

    /**
     * Returns the length of the data in the CanFrame.
     * @return data length
     */
    public int getLength() {
        return length;
    }

    /**
     * Returns true if the CanFrame is a remote request frame.
     * @return true if remote frame
     */
    public boolean getRemoteFrameRequest() {
        return remoteFrameRequest;
    }

    /**
     * Sets the data array for the CanFrame.
     * @param buf data to copy into the frame
     */
    public void setData(byte[] buf) {
        synchronized(this)
        {
            // A buf longer than 8 throws before length changes. Bytes past buf.length keep old
            // contents but fall outside length.
            System.arraycopy(buf, 0, data, 0, buf.length);
            length = buf.length;
        }
    }

    /**
     * Sets the size of the ID of the CanFrame.
     * @param extendedID use extended ID if true
     */
    public void setExtendedID(boolean extendedID) {
        this.extendedID = extendedID;
    }

    /**
     * Sets the Arbitration ID for the CanFrame.
     * @param ID Arbitration ID
     */
    public void setID(int ID) {
        this.ID = ID;
    }

    /**
     * Sets the length of the data for the CanFrame.
     * That is, it sets the number of valid data bytes in the data array.
     * @param length Length (0 - 8)
     */
    public void setLength(int length) {
        // Only the upper bound is checked; a negative length is accepted.
        if (length > 8)
            throw new ArrayIndexOutOfBoundsException();
        this.length = length;
    }

    /**
     * Sets the message center for the CanFrame.
     * @param MC message Center to send frame
     */
    public void setMessageCenter(int MC) {
        messageCenter = MC;
    }

    /**
     * Sets the Remote Frame Request bit for the CanFrame.
     * @param RTR true for remote frame request
     */
    public void setRemoteFrameRequest(boolean RTR) {
        remoteFrameRequest = RTR;
    }
}
