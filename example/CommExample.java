/*
 * Drives the serial, CAN and LCD ports one after another and checks each from the far side. Serial
 * bytes are checked through the native SerialDevice, a CAN frame passes from one controller to the
 * other, and the LCD text is read back through the native LCDPort. Each port is closed before the
 * next is opened.
 */
import java.io.InputStream;
import java.io.OutputStream;

import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;

import com.fenlavan.comm.CanBus;
import com.fenlavan.comm.CanFrame;
import com.fenlavan.comm.LCDPort;

import natives.com.fenlavan.comm.SerialDevice;

/**
 * The board's serial, CAN and LCD ports on the stand-in: a line out of serial0 and the far end's
 * reply, a CAN frame from controller 0 to controller 1, and a line on the LCD.
 */
public class CommExample
{
    public static void main(String[] args) throws Exception
    {
        SerialPort port = (SerialPort) CommPortIdentifier.getPortIdentifier("serial0").open("example", 0);
        port.setSerialPortParams(115200, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
        OutputStream out = port.getOutputStream();
        InputStream in = port.getInputStream();
        // The far end is asked what it got only after this write, so it has the command to report.
        out.write("AT\r\n".getBytes());
        SerialDevice farEnd = SerialDevice.port(0);
        System.out.println("serial0 far end received: " + farEnd.sent().trim());
        // The reply is queued before the read below, so the read finds it waiting.
        farEnd.send("OK\r\n".getBytes());
        byte[] reply = new byte[16];
        int n = in.read(reply, 0, reply.length);
        System.out.println("serial0 read the reply: " + new String(reply, 0, n).trim());
        port.close();

        CanBus[] can = { new CanBus(CanBus.CANBUS0), new CanBus(CanBus.CANBUS1) };
        for (int i = 0; i < 2; i++)
        {
            // Both controllers get the same timing values so that they agree on bit timing.
            // Message centre 1 on each receives 11-bit ID 0x123.
            can[i].setBaudRatePrescaler(4);
            can[i].setTSEG1(13);
            can[i].setTSEG2(2);
            can[i].set11BitMessageCenterArbitrationID(1, 0x123);
            can[i].setMessageCenterRXMode(1);
            can[i].enableMessageCenter(1);
            can[i].enableController();
        }
        // The ID matches the receive filter set above, so controller 1 takes the frame into
        // message centre 1.
        can[0].sendDataFrame(0x123, false, new byte[] { 0x10, 0x20, 0x30 });
        CanFrame frame = new CanFrame();
        can[1].receive(frame);
        StringBuffer data = new StringBuffer();
        for (int i = 0; i < frame.length; i++)
            data.append(' ').append(Integer.toHexString(frame.data[i]));
        System.out.println("CAN controller 1 received ID 0x" + Integer.toHexString(frame.ID)
                + " in message centre " + frame.messageCenter + ", data" + data);
        can[0].close();
        can[1].close();

        OutputStream lcd = new LCDPort(2, 2).getOutputStream();
        lcd.write("Hello from the board".getBytes());
        lcd.close();
        // The native LCD model's first line shows what the write above put on the display.
        System.out.println("LCD: [" + natives.com.fenlavan.comm.LCDPort.line(0) + "]");
    }
}
