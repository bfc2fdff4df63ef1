package com.fenlavan.comm;

/**
 * The CanBus class controls the on-board CanBus ports.
 */
public class CanBus {

    /** Physical CanBus Port 0 */
    public static final byte CANBUS0 = 0;
    /** Physical CanBus Port 1 */
    public static final byte CANBUS1 = 1;

    /**
     * Port selector passed as the first argument of every native call. The protected constructor
     * leaves it at 0, which is CANBUS0.
     */
    private byte portNum;
    /**
     * Set only after the native open succeeds, and cleared only after the native close succeeds.
     * Every command other than open and close requires it to be true.
     */
    private boolean isOpen = false;

    /**
     * Shared scratch frame reused by sendDataFrame and sendRemoteFrameRequest. It also serves as
     * their lock, so concurrent senders cannot mix each other's ID, flags or data.
     */
    private CanFrame transmitFrame = new CanFrame();

    /**
     * Command codes passed to canNative as the second argument. They must match the numbering the
     * native layer expects.
     */
    private static final int CMD_Open = 0;
    private static final int CMD_Close = 1;
    private static final int CMD_EnableController = 2;
    private static final int CMD_DisableController = 3;
    private static final int CMD_ResetController = 4;
    private static final int CMD_SetBaudRatePrescaler = 5;
    private static final int CMD_SetSJW = 6;
    private static final int CMD_SetSMP = 7;
    private static final int CMD_SetTSEG1 = 8;
    private static final int CMD_SetTSEG2 = 9;
    private static final int CMD_SetMediaIDMask = 10;
    private static final int CMD_SetMediaIDArbitration = 11;
    private static final int CMD_Set11BitGlobalIDMask = 12;
    private static final int CMD_Set29BitGlobalIDMask = 13;
    private static final int CMD_Set29BitMC15IDMask = 14;
    private static final int CMD_GetTXErrorCount = 15;
    private static final int CMD_GetRXErrorCount = 16;
    private static final int CMD_SetSiestaMode = 17;
    private static final int CMD_EnableTransmit = 18;
    private static final int CMD_DisableTransmit = 19;
    private static final int CMD_EnableMessageCenter = 20;
    private static final int CMD_DisableMessageCenter = 21;
    private static final int CMD_Set11BitMCArbitrationID = 22;
    private static final int CMD_Set29BitMCArbitrationID = 23;
    private static final int CMD_SetMCWriteOverEnable = 24;
    private static final int CMD_SetMCRXTXMode = 25;
    private static final int CMD_SetMCIDMaskEnable = 26;
    private static final int CMD_SetMCMediaIDMaskEnable = 27;
    private static final int CMD_SetAutoAnswerRFR = 28;
    private static final int CMD_Receive = 29;
    private static final int CMD_ReceivePoll = 30;
    private static final int CMD_SendFrame = 31;
    private static final int CMD_SetReceiveQueueLimit = 32;
    private static final int CMD_FramesAvailable = 33;
    private static final int CMD_SetTransmitQueueLimit = 34;

    /**
     * Negative canNative results. receive, receivePoll and sendFrame turn some of them into
     * specific messages. Any other negative value is reported with its raw number and reason code
     * 0.
     */
    private static final int ERROR_BUSOFF = -1;
    private static final int ERROR_TIMEOUT = -2;
    private static final int ERROR_OPEN_ALREADYOPEN = -3;
    private static final int ERROR_CLOSE_NOTOWNER = -4;
    private static final int ERROR_PORT_ENABLED = -5;
    private static final int ERROR_ALLOCATION_ERROR = -6;
    private static final int ERROR_BIT_STUFF = -7;
    private static final int ERROR_FORMAT = -8;
    private static final int ERROR_TRANSMIT_NO_ACK = -9;
    private static final int ERROR_BIT_ONE = -10;
    private static final int ERROR_BIT_ZERO = -11;
    private static final int ERROR_CRC = -12;
    private static final int ERROR_COUNT_EXCEEDED = -13;
    private static final int ERROR_PORT_DISABLED = -14;

    /**
     * Leaves the port closed, so a subclass must call open() first or every checked method throws.
     */
    protected CanBus() {
    }

    /**
     * Creates a <code>CanBus</code> object for the specified port, opens it
     * and resets the controller.
     *
     * @param  portnum  The port wanted.
     * @exception CanBusException Thrown if the port cannot be opened.
     */
    public CanBus(byte portnum) throws CanBusException {
        // Must be assigned before open(), because the native open reads the port number.
        portNum = portnum;
        open();
        // Runs after open() because checkOpen would reject it otherwise. If open() throws, no
        // reset is attempted.
        resetController();
       }

    /**
     * Not supported; always throws.
     * @param messageCenter Message Center number
     * @param ID Message center ID
     * @param data Data array
     * @exception CanBusException always
     */
    public void autoAnswerRemoteFrameRequest(int messageCenter, int ID,
                                            byte[] data)
            throws CanBusException{

        // Always throws, whatever the arguments, with reason code 0.
        throw new CanBusException("Don't use " +
                               "CanBus:autoAnswerRemoteFrameRequest()",
                               0);
    }

    /**
     * Arguments are the port, the command, the message center (0 where unused), a 4-byte parameter
     * buffer or null, and a frame for transfers or null. A negative result is an error code.
     */
    private static native int canNative(int port, int command,
                                        int messageCenter,
                                        byte[] paramArray,
                                        CanFrame frameReference);


    /**
     * Reason code 9 is also used by receive, receivePoll and sendFrame for a closed port.
     */
    private void checkOpen() throws CanBusException {
        if (!isOpen)
            throw new CanBusException("Controller not open",
                                   9);
    }

    /**
     * Closes the can port.
     * @exception CanBusException Thrown when cannot close can port.
     */
    public void close() throws CanBusException {
        // A no-op when already closed. The else binds to the inner if, so isOpen stays true after
        // a failed native close and the close can be retried.
        if (isOpen)
            if (canNative(portNum, CMD_Close, 0, null, null) < 0 )
                throw new CanBusException("Cannot close CAN Controller",
                                       11);
            else
                isOpen = false;
    }

    /**
     * Disables the can controller on the specified CAN port.
     * @exception CanBusException Thrown if port not opened.
     */
    public void disableController() throws CanBusException {
        checkOpen();

        byte[] paramArray = new byte[4];

        // The native result is not checked, so only the open check can throw here.
        canNative(portNum, CMD_DisableController, 0,
                               paramArray, null);

    }

    /**
     * Disables the specified message center from receiving/sending packets.
     * @param messageCenter Message Center number
     * @exception CanBusException Thrown if port not opened.
     */
    public void disableMessageCenter(int messageCenter)
       throws CanBusException {
       checkOpen();

       byte[] paramArray = new byte[4];

       canNative(portNum, CMD_DisableMessageCenter,
                       messageCenter, paramArray, null);
    }

    /**
     * Enables the can controller in active mode on the specified CAN port.
     * @exception CanBusException Thrown if port not opened.
     */
    public void enableController() throws CanBusException {
        checkOpen();

        byte[] paramArray = new byte[4];

        // Transmit is switched on before the controller is enabled. This order is what separates
        // active mode from enableControllerPassive.
        canNative(portNum, CMD_EnableTransmit, 0, paramArray, null);
        canNative(portNum, CMD_EnableController, 0, paramArray, null);
    }


    /**
     * Enables the can controller in passive mode on the specified CAN port.
     * @exception CanBusException Thrown if port not opened.
     */
    public void enableControllerPassive() throws CanBusException {
        checkOpen();

        byte[] paramArray = new byte[4];

        // Transmit is switched off before enabling. That order is the only difference from
        // enableController.
        canNative(portNum, CMD_DisableTransmit, 0,
                  paramArray, null);
        canNative(portNum, CMD_EnableController, 0,
                  paramArray, null);
    }

    /**
     * Enables the specified message center for receiving/sending packets.
     * @param messageCenter Message Center number
     * @exception CanBusException Thrown if port not opened.
     */
    public void enableMessageCenter(int messageCenter)
       throws CanBusException {
       checkOpen();

       byte[] paramArray = new byte[4];

       canNative(portNum, CMD_EnableMessageCenter,
                       messageCenter, paramArray, null);
    }

    /**
     * Last bus error; currently always returns 0.
     * @return 0
     * @exception CanBusException Thrown if port not opened.
     */
    private int getLastBusError() throws CanBusException
    {
       // Still requires an open port even though the value is fixed at 0.
       checkOpen();
       return 0;
    }

    /**
     * Gets the number of receiving errors of the defined controller.
     * @return receive error count as reported by the native layer
     * @exception CanBusException Thrown if port not opened.
     */
    public int getRXErrorCount() throws CanBusException
    {
      checkOpen();

      byte[] paramArray = new byte[4];

      // The native result is returned unchanged, so a negative error code comes back as the count
      // instead of being thrown.
      return( canNative(portNum, CMD_GetRXErrorCount,
                        0, paramArray, null));
    }

    /**
     * Gets the number of transmitting errors of the specified controller.
     * @return transmit error count as reported by the native layer
     * @exception CanBusException Thrown if port not opened.
     */
    public int getTXErrorCount() throws CanBusException
    {
      checkOpen();

      byte[] paramArray = new byte[4];

      // As with getRXErrorCount, a negative native result is returned rather than thrown.
      return( canNative(portNum, CMD_GetTXErrorCount,
                        0, paramArray, null));
    }

    /**
     * Opens the can on the specified CAN port.
     * @exception CanBusException Thrown if the controller cannot be opened.
     */
    public void open() throws CanBusException {
      // A no-op when already open. isOpen becomes true only when the native open returns a
      // non-negative value; otherwise reason code 10 is thrown.
      if (!isOpen)
         if (canNative(portNum, CMD_Open, 0, null, null) < 0 )
            throw new CanBusException("Cannot open CAN Controller",
                                   10);
         else
            isOpen = true;
    }

    /**
     * Receives a packet on the specified CAN port and stuffs it into
     * the specified CAN packet.
     * @param packet CAN packet
     * @exception CanBusException Thrown if not able to receive packet
     */
    public void receive(CanFrame packet) throws CanBusException
    {
        int retVal;
        if (isOpen) {
           // The native layer fills the caller's packet. No parameter buffer is used.
           retVal = canNative(portNum, CMD_Receive, 0, null, packet);

           // Bus-off and controller-disabled both map to reason code 8. Any other negative value
           // gives code 0 with the raw number. Zero or positive counts as success.
           if (retVal < 0)
              if (retVal == ERROR_BUSOFF)
                  throw new CanBusException("Receive Failed: BusOff",
                                8);
              else if( retVal == ERROR_PORT_DISABLED )
                  throw new CanBusException("Receive Failed: Controller Disabled",
                                8);
              else
                throw new CanBusException("failed in receive " + retVal,
                                    0);
        }
        else
            throw new CanBusException("Controller not open",
                                        9);
    }

    /**
     * reads the number of frames in the receive queue, up to the max of
     * 255.
     * @return number of frames in receive queue
     * @exception CanBusException Thrown if port not opened.
     */
    public int receiveFramesAvailable() throws CanBusException
    {
       checkOpen();

       byte[] paramArray = new byte[4];

       // The return value is ignored; the count comes back in the first parameter byte.
       canNative( portNum, CMD_FramesAvailable, 0, paramArray, null);

       // Masking reads the byte as unsigned, so 0xFF gives 255 rather than -1. This is why the
       // documented maximum is 255.
       return( paramArray[0] & 0xFF);
    }

    /**
     * Checks the message center for a packet.
     * @param packet CAN packet
     * @return true if there is a message to get
     * @exception CanBusException Thrown if port not opened or receive fails.
     */
    public boolean receivePoll(CanFrame packet) throws CanBusException {

       if( isOpen )
       {
           int retVal = canNative(portNum, CMD_ReceivePoll,
                                      0, null, packet);

           // Positive means a frame was copied into packet, zero means none was waiting, and
           // negative is an error code.
           if( retVal > 0 )
              return true;
           else if( retVal < 0 )
           {
              if (retVal == ERROR_BUSOFF)
              {
                  throw new CanBusException("ReceivePoll Failed: BusOff",
                                8);
              }
              else if (retVal == ERROR_PORT_DISABLED)
              {
                  throw new CanBusException("Receive Failed: Controller Disabled",
                                8);
              }
              else
              {
                  throw new CanBusException("failed in receive " + retVal,
                                    0);
              }
           }
           else
              return false;
       }
       else
           throw new CanBusException("Controller not open",
                                        9);
    }


    /**
     * Resets the can controller on the specified port.
     * @exception CanBusException Thrown if port not opened.
     */
    public void resetController() throws CanBusException {

       checkOpen();

       byte[] paramArray = new byte[4];

       canNative(portNum, CMD_ResetController, 0,
                paramArray, null);

    }

    /**
     * Sends a data frame.
     * @param ID Arbitration ID
     * @param extendedID use extended ID if true
     * @param data Data array
     * @exception CanBusException
     */
    public void sendDataFrame(int ID, boolean extendedID, byte[] data)
       throws CanBusException {

       // Holds the lock through sendFrame, so the native layer reads one sender's complete frame.
       synchronized(transmitFrame)
       {
           CanFrame transmitFrame_local = transmitFrame;

           transmitFrame_local.ID = ID;
           transmitFrame_local.extendedID = extendedID;
           // Throws IndexOutOfBoundsException for more than 8 bytes, since the frame buffer holds
           // 8, and NullPointerException for null. Bytes past data.length keep earlier contents
           // but lie outside length.
           System.arraycopy( data, 0, transmitFrame_local.data,
                             0, data.length);
           transmitFrame_local.length = data.length;
           // Outgoing frames from this helper always use message center 0.
           transmitFrame_local.messageCenter = 0;
           // Cleared explicitly because the shared frame may still carry true from
           // sendRemoteFrameRequest.
           transmitFrame_local.remoteFrameRequest = false;

           sendFrame( transmitFrame_local );
       }
           
    }

    
    /**
     * Sends a frame on the specified CAN port through the message center
     * specified in the packet.
     * @param packet CAN frame to transmit
     * @exception CanBusException Thrown when the port is not open or the
     * send fails
     */
    public void sendFrame(CanFrame packet) throws CanBusException {
        int retVal;

        if (isOpen)
        {
            // The native layer reads ID, flags, length, data and message center from packet.
            retVal = canNative( portNum, CMD_SendFrame, 0, null, packet );

            // Reason codes are 8 for bus-off or disabled, 3 for no ack, 4 for bit one, 5 for bit
            // zero, and 0 for any other negative result.
            if (retVal < 0)
               if (retVal == ERROR_BUSOFF)
                   throw new CanBusException("Send Failed: BusOff",
                                8);
               else if(retVal == ERROR_PORT_DISABLED)
                   throw new CanBusException("Send Failed: Controller Disabled",
                                8);
               else if (retVal == ERROR_TRANSMIT_NO_ACK)
                  throw new CanBusException("Send Failed: No Ack",
                                3);
               else if (retVal == ERROR_BIT_ONE)
                  throw new CanBusException("Send Failed: Bit One",
                                4);
               else if (retVal == ERROR_BIT_ZERO)
                  throw new CanBusException("Send Failed: Bit Zero",
                                5);
               else
                throw new CanBusException("failed in send " + retVal,
                                    0);
        }
        else
            throw new CanBusException("Controller not open",
                                        9);
    }
    
    /**
     * Sends a remote frame request.
     * @param ID Arbitration ID
     * @param extendedID ID is extended format is defined by this
     * @param data Data array
     * @exception CanBusException
     */
    public void sendRemoteFrameRequest(int ID, boolean extendedID, byte[] data)
       throws CanBusException {

       synchronized(transmitFrame)
       {
           CanFrame transmitFrame_local = transmitFrame;

           transmitFrame_local.ID = ID;
           transmitFrame_local.extendedID = extendedID;

           System.arraycopy( data, 0, transmitFrame_local.data,
                             0, data.length);
           transmitFrame_local.length = data.length;
           transmitFrame_local.messageCenter = 0;

           // Set on the shared frame; sendDataFrame clears it again on its next use.
           transmitFrame_local.remoteFrameRequest = true;

           sendFrame( transmitFrame_local );
       }
           
    }
    

    /**
     * Sets the global mask for all 11-bit ID messages.
     * @param mask Global CAN mask
     * @exception CanBusException Thrown if port not opened.
     */
    public void set11BitGlobalIDMask(int mask) throws CanBusException {
       checkOpen();

       byte[] temparr = new byte[4];
       // Big-endian: a mask of 0x000007FF becomes {0x00, 0x00, 0x07, 0xFF}. The other 32-bit
       // setters use the same layout.
       temparr[0] = (byte) (mask >>> 24);
       temparr[1] = (byte) (mask >>> 16);
       temparr[2] = (byte) (mask >>> 8);
       temparr[3] = (byte) mask;

       canNative(portNum, CMD_Set11BitGlobalIDMask,
                  0, temparr, null);
    }

    /**
     * Sets the 11-bit arbitration ID of the defined message center.
     * @param messageCenter Message center ID
     * @param ID Message center arbitration ID
     * @exception CanBusException
     */
    public void set11BitMessageCenterArbitrationID(int messageCenter,
                                             int ID)
       throws CanBusException {
       checkOpen();

       byte[] temparr = new byte[4];
       // Same big-endian packing as the masks. The native layer receives the full 32 bits, with no
       // range check here.
       temparr[0] = (byte) (ID >>> 24);
       temparr[1] = (byte) (ID >>> 16);
       temparr[2] = (byte) (ID >>> 8);
       temparr[3] = (byte) ID;

       canNative(portNum, CMD_Set11BitMCArbitrationID,
                         messageCenter, temparr, null);
    }

    /**
     * Sets the global mask for all 29-bit ID messages.
     * @param mask Global CAN mask
     * @exception CanBusException Thrown if port not opened.
     */
    public void set29BitGlobalIDMask(int mask) throws CanBusException {
       checkOpen();

       byte[] temparr = new byte[4];
       temparr[0] = (byte) (mask >>> 24);
       temparr[1] = (byte) (mask >>> 16);
       temparr[2] = (byte) (mask >>> 8);
       temparr[3] = (byte) mask;

       canNative(portNum, CMD_Set29BitGlobalIDMask,
                  0, temparr, null);
    }

    /**
     * Sets the ID mask of the 15th message center.
     * @param mask Message Center 15 ID mask
     */
    public void set29BitMessageCenter15IDMask(int mask)
       throws CanBusException {
       checkOpen();

       byte[] temparr = new byte[4];
       temparr[0] = (byte) (mask >>> 24);
       temparr[1] = (byte) (mask >>> 16);
       temparr[2] = (byte) (mask >>> 8);
       temparr[3] = (byte) mask;

       canNative(portNum, CMD_Set29BitMC15IDMask,
                         0, temparr, null);
    }

    /**
     * Sets the 29-bit arbitration ID of the defined message center.
     * @param messageCenter Message center ID
     * @param ID Message center arbitration ID
     * @exception CanBusException
     */
    public void set29BitMessageCenterArbitrationID(int messageCenter,
                                             int ID)
       throws CanBusException {
       checkOpen();

       byte[] temparr = new byte[4];
       temparr[0] = (byte) (ID >>> 24);
       temparr[1] = (byte) (ID >>> 16);
       temparr[2] = (byte) (ID >>> 8);
       temparr[3] = (byte) ID;

       canNative(portNum, CMD_Set29BitMCArbitrationID,
                         messageCenter, temparr, null);
    }

    /**
     * Sets the Baud Rate Prescaler on the specified CAN port.
     * @param prescaler Prescaler value (0 - 255)
     * @exception CanBusException
     */
    public void setBaudRatePrescaler(int prescaler) throws CanBusException {
       checkOpen();

       // Out-of-range values raise IllegalArgumentException, not CanBusException. The open check
       // runs first, so a closed port is reported before a bad argument.
       if (prescaler < 0 || prescaler > 255)
          throw new IllegalArgumentException("Argument out of range.");

       byte[] paramArray = new byte[4];
       paramArray[0] = (byte) prescaler;

       canNative(portNum, CMD_SetBaudRatePrescaler, 0,
                  paramArray, null);
    }

    /**
     * Sets the media ID arbitration ID for media ID qualifier message
     * filtering.
     * @param value Media ID arbitration value
     * @exception CanBusException
     */
    public void setMediaIDArbitration(int value) throws CanBusException {
       checkOpen();

       byte[] temparr = new byte[4];

       // Only the low 16 bits are sent, high byte first: 0x1234 becomes {0x12, 0x34, 0, 0}. Higher
       // bits are dropped.
       temparr[0] = (byte) (value >>> 8);
       temparr[1] = (byte) value;

       canNative(portNum, CMD_SetMediaIDArbitration,
                  0, temparr, null);
    }

    /**
     * Sets the media ID mask for media ID qualifier message filtering.
     * @param mask Media ID mask
     * @exception CanBusException
     */
    public void setMediaIDMask(int mask) throws CanBusException {
       checkOpen();

       byte[] temparr = new byte[4];
       // Same 16-bit packing as setMediaIDArbitration.
       temparr[0] = (byte) (mask >>> 8);
       temparr[1] = (byte) mask;

       canNative(portNum, CMD_SetMediaIDMask,
                 0, temparr, null);
    }

    /**
     * Enables/disables the specified message center to compare the
     * received message's media ID to the mask's media ID.
     * @param messageCenter Message center ID
     * @param maskEnable Enable/disable
     * @exception CanBusException
     */
    public void setMessageCenterMediaIDMaskEnable(int messageCenter,
                                                   boolean maskEnable)
            throws CanBusException {
       checkOpen();

       byte[] temparr = new byte[4];

       // The first parameter byte is 1 for enable and 0 for disable. The two other enable setters
       // use the same convention.
       if (maskEnable == true)
          temparr[0] = 0x01;
       else
          temparr[0] = 0x00;

       canNative(portNum, CMD_SetMCMediaIDMaskEnable,
                         messageCenter, temparr, null);
    }

    /**
     * Enables/disables the specified message center to compare the
     * received message's ID to the mask's ID.
     * @param messageCenter Message center ID
     * @param maskEnable Enable/disable
     * @exception CanBusException
     */
    public void setMessageCenterMessageIDMaskEnable(int messageCenter,
                                                     boolean maskEnable)
       throws CanBusException {
       checkOpen();

       byte[] temparr = new byte[4];

       if (maskEnable == true)
          temparr[0] = 0x01;
       else
          temparr[0] = 0x00;

       canNative(portNum, CMD_SetMCIDMaskEnable,
                         messageCenter, temparr, null);
    }

    /**
     * Sets the specified message center to use receive mode.
     * @param messageCenter Message center ID
     * @exception CanBusException
     */
    public void setMessageCenterRXMode(int messageCenter) throws CanBusException {
       checkOpen();

       byte[] temparr = new byte[4];
       // For CMD_SetMCRXTXMode, 0 in the first byte selects receive and 1 selects transmit.
       temparr[0] = 0x00;

       canNative(portNum, CMD_SetMCRXTXMode,
                  messageCenter, temparr, null);
    }

    /**
     * Sets the specified message center to use transmit mode.
     * Message center 15 cannot be set to transmit mode.
     * @param messageCenter Message center ID
     * @exception CanBusException
     */
    public void setMessageCenterTXMode(int messageCenter)
       throws CanBusException {
       checkOpen();

       // Only message center 15 is rejected, and only for transmit mode. Receive mode accepts any
       // number.
       if (messageCenter == 15)
          throw new IllegalArgumentException("Argument out of range.");

       byte[] temparr = new byte[4];
       temparr[0] = 0x01;

       canNative(portNum, CMD_SetMCRXTXMode,
                         messageCenter, temparr, null);
    }

    /**
     * Sets the specified message center's ability to write over stored
     * message(s).
     * @param messageCenter Message center number
     * @param writeover true if message can write over
     * @exception CanBusException Thrown if port not opened.
     */
    public void setMessageCenterWriteOverEnable(int messageCenter,
                                                 boolean writeover)
            throws CanBusException {
       checkOpen();

       byte[] temparr = new byte[4];

        if (writeover == true)
           temparr[0] = 0x01;
        else
           temparr[0] = 0x00;

        canNative(portNum, CMD_SetMCWriteOverEnable,
                         messageCenter, temparr, null);
    }

    /**
     * Sets the maximum number of frames to buffer in the receive queue.
     * @param numframes Maximum receive queue limit in frames (0 - 255)
     * @exception CanBusException Thrown if Cannot allocate queue
     */
    public void setReceiveQueueLimit(int numframes) throws CanBusException
    {
        checkOpen();

        // The range 0 to 255 fits in the single parameter byte. A negative native result becomes
        // reason code 12.
        if ( ( numframes < 256 )  &&  ( numframes >= 0))
        {
           byte[] paramArray = new byte[4];
           paramArray[0] = (byte) numframes;

           if( canNative(portNum, CMD_SetReceiveQueueLimit, 0,
                    paramArray, null) < 0)
              throw new CanBusException("Could not allocate queue", 12);

        }
        else
          throw new IllegalArgumentException("Argument out of range.");
    }

    /**
     * Sets the sample rate(s) of the specified CAN controller.
     * Only the 1 and the 3 samples per bit times are valid.
     * @param sampleRate Samples per bit time 1 or 3
     * @exception CanBusException
     */
    public void setSampleRate(int sampleRate) throws CanBusException {
       checkOpen();

       // Any value other than 1 or 3 is rejected before reaching the native layer.
       if ((sampleRate == 1)||(sampleRate == 3))
       {
           byte[] paramArray = new byte[4];
           paramArray[0] = (byte) sampleRate;

           canNative(portNum, CMD_SetSMP, 0,
                    paramArray, null);
       }
       else
          throw new IllegalArgumentException("Argument out of range.");
    }

    /**
     * Goes into Siesta mode.
     * @exception CanBusException
     */
    public void setSiestaMode() throws CanBusException {
       checkOpen();

       byte[] paramArray = new byte[4];

       canNative(portNum, CMD_SetSiestaMode, 0,
                          paramArray, null);
    }

    /**
     * Sets the synchronization jump width to the defined value.
     * @param jumpWidth 1 <= jumpWidth <= 4
     * @exception CanBusException
     */
    public void setSynchronizationJumpWidth(int jumpWidth)
       throws CanBusException {
       checkOpen();

       // Only range-checked here; the value goes in the first parameter byte.
       if (jumpWidth < 1 || jumpWidth > 4)
          throw new IllegalArgumentException("Argument out of range.");

       byte[] paramArray = new byte[4];
       paramArray[0] = (byte) jumpWidth;

       canNative(portNum, CMD_SetSJW, 0,
                          paramArray, null);
    }

    /**
     * Sets the TSEG1 value on the specified CAN port.
     * @param tseg1 Value 1 <= tseg1 <= 16
     * @exception CanBusException
     */
    public void setTSEG1(int tseg1) throws CanBusException {
       checkOpen();

       // The range 1 to 16 is checked here before the value goes in the first byte.
       if (tseg1 < 1 || tseg1 > 16)
          throw new IllegalArgumentException("Argument out of range.");

       byte[] paramArray = new byte[4];
       paramArray[0] = (byte) tseg1;

       canNative(portNum, CMD_SetTSEG1, 0,
                  paramArray, null);
    }

    /**
     * Sets the TSEG2 value on the specified CAN port.
     * @param tseg2 Value 1 <= tseg2 <= 8
     * @exception CanBusException
     */
    public void setTSEG2(int tseg2) throws CanBusException {
       checkOpen();

       // The range 1 to 8 is checked here before the value goes in the first byte.
       if (tseg2 < 1 || tseg2 > 8)
          throw new IllegalArgumentException("Argument out of range.");

       byte[] paramArray = new byte[4];
       paramArray[0] = (byte) tseg2;

       canNative(portNum, CMD_SetTSEG2, 0,
                  paramArray, null);
    }

    /**
     * Sets the maximum number of frames to buffer in the transmit queue.
     * @param numframes Transmit queue limit in frames (0 - 255)
     * @exception CanBusException Thrown when cannot allocate queue
     */
    public void setTransmitQueueLimit(int numframes) throws CanBusException {
        checkOpen();

        // Same 0 to 255 single-byte range and reason code 12 as setReceiveQueueLimit.
        if ( ( numframes < 256 )  &&  ( numframes >= 0))
        {
           byte[] paramArray = new byte[4];
           paramArray[0] = (byte) numframes;

           if( canNative(portNum, CMD_SetTransmitQueueLimit, 0,
                        paramArray, null) < 0)
              throw new CanBusException("Could not allocate queue",
                                     12);
        }
        else
          throw new IllegalArgumentException("Argument out of range.");
    }


}
