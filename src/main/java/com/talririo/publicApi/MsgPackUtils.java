/*
 * Wraps one shared MessagePack instance in static helpers that decode byte arrays into typed
 * values or objects and encode objects back into bytes. Most readers open a new buffer unpacker
 * over the whole array and read one item from its start. An IOException is passed up, while other
 * exceptions are printed, logged and replaced by a default such as null, 0 or an empty string. The
 * NoThrow variants also swallow the IOException. readMsgId and extractBody treat the data as an
 * array and pick out fixed positions.
 */
package com.talririo.publicApi;

import android.util.Log;

import com.lordario.SLog;

import java.io.IOException;
import java.util.List;

import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;
import org.msgpack.template.Template;
import org.msgpack.type.ArrayValue;
import org.msgpack.type.Value;
import org.msgpack.unpacker.BufferUnpacker;
import org.msgpack.unpacker.Unpacker;

public class MsgPackUtils {

    /**
     * Every helper below uses this instance, so the templates registered in the static block apply
     * to all reads and writes here; the block runs at class load, before any static method can
     * run.
     */
    static MessagePack messagePack = new MessagePack();
    static{
        messagePack.register(DP.MapArray.class, new DP.MapArrayTemplate());
        messagePack.register(DP.MapVersionArray.class, new DP.MapVersionArrayTemplate());
    }

    /**
     * Reads one value of the given class from the first byte, using a registered or built-in
     * template; only non-IO failures become null.
     */
    public static <T> T unpack(byte[] data, Class<T> clazz) throws IOException {
        try {
            BufferUnpacker unpacker = messagePack.createBufferUnpacker(data);
            return unpacker.read(clazz);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Expects an array whose fifth element is raw bytes, so [id, a, b, c, body] yields the bytes
     * of body; any failure, such as a shorter array, yields the one-byte array {1}.
     */
    public static byte[] extractBody(byte[]data){
        try {
            // skip the four leading elements of the array, the body follows them
            BufferUnpacker unpacker = messagePack.createBufferUnpacker(data);
            unpacker.readArrayBegin();
            unpacker.skip();
            unpacker.skip();
            unpacker.skip();
            unpacker.skip();
            return unpacker.readByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return new byte[]{1};
        }
    }

    /**
     * Decodes generically and returns the Value's text form, so nested arrays and maps come back
     * as one string rather than as typed fields.
     */
    public static String unpackToStr(byte[] data) throws IOException {
        try {
            Value value = messagePack.read(data);
            return value.toString();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            SLog.e("unpackToStr error:" + e.getMessage());
            return "";
        }
    }

    /**
     * Maps IOExceptions to an empty string too, so callers see the same result for every failure.
     */
    public static String unpackToStrNoThrow(byte[] data) {
        try {
            return unpackToStr(data);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns the boxed Boolean so that a non-IO failure can come back as null.
     */
    public static Boolean unpackBoolean(byte[] data) throws IOException {
        try {
            BufferUnpacker unpacker = messagePack.createBufferUnpacker(data);
            return unpacker.readBoolean();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            SLog.e("unpackBoolean error:" + e.getMessage());
            return null;
        }
    }

    /**
     * The numeric readers share one pattern: a non-IO failure, such as a value of another type,
     * returns 0, which a caller cannot tell apart from an encoded 0.
     */
    public static int unpackInt(byte[] data) throws IOException{
        try {
            BufferUnpacker unpacker = messagePack.createBufferUnpacker(data);
            return unpacker.readInt();
        } catch (IOException e){
            throw e;
        } catch (Exception e){
            e.printStackTrace();
            SLog.e("unpackInt error:" + e.getMessage());
            return 0;
        }
    }

    public static long unpackLong(byte[] data) throws IOException{
        try {
            BufferUnpacker unpacker = messagePack.createBufferUnpacker(data);
            return unpacker.readLong();
        } catch (IOException e){
            throw e;
        } catch (Exception e){
            e.printStackTrace();
            SLog.e("unpackLong error:" + e.getMessage());
            return 0;
        }
    }

    /**
     * A non-IO failure returns an empty string, the same result as an encoded empty string.
     */
    public static String unpackStr(byte[] data) throws IOException {
        try {
            BufferUnpacker unpacker = messagePack.createBufferUnpacker(data);
            return unpacker.readString();
        } catch (IOException e){
            throw e;
        } catch (Exception e){
            e.printStackTrace();
            SLog.e("unpackStr error:" + e.getMessage());
            return "";
        }
    }

    public static float unpackFloat(byte[] data) throws IOException {
        try {
            BufferUnpacker unpacker = messagePack.createBufferUnpacker(data);
            return unpacker.readFloat();
        } catch (IOException e){
            throw e;
        } catch (Exception e){
            e.printStackTrace();
            SLog.e("unpackFloat error:" + e.getMessage());
            return 0.0f;
        }
    }

    public static double unpackDouble(byte[] data) throws IOException {
        try {
            BufferUnpacker unpacker = messagePack.createBufferUnpacker(data);
            return unpacker.readDouble();
        } catch (IOException e){
            throw e;
        } catch (Exception e){
            e.printStackTrace();
            SLog.e("unpackDouble error:" + e.getMessage());
            return 0.0;
        }
    }

    /**
     * An encoded 300 does not fit a byte, so readByte fails and this returns 0 after logging.
     */
    public static byte unpackByte(byte[] data) throws IOException {
        try {
            BufferUnpacker unpacker = messagePack.createBufferUnpacker(data);
            return unpacker.readByte();
        } catch (IOException e){
            throw e;
        } catch (Exception e){
            e.printStackTrace();
            SLog.e("unpackByte error:" + e.getMessage());
            return 0;
        }
    }

    public static short unpackShort(byte[] data) throws IOException {
        try {
            BufferUnpacker unpacker = messagePack.createBufferUnpacker(data);
            return unpacker.readShort();
        } catch (IOException e){
            throw e;
        } catch (Exception e){
            e.printStackTrace();
            SLog.e("unpackShort error:" + e.getMessage());
            return 0;
        }
    }

    /**
     * A non-IO failure, such as a class with no template, yields {0}, the single byte that also
     * encodes the integer 0.
     */
    public static byte[] pack (Object obj) throws IOException {
        try {
            return messagePack.write(obj);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            SLog.e("pack object error:" + e.getMessage());
            return new byte[]{0};
        }
    }

    /**
     * Extends the {0} result to IOExceptions, so every failure looks the same.
     */
    public static byte[] packNoThrow(Object obj) {
        try {
            return pack(obj);
        } catch (Exception e) {
            return new byte[]{0};
        }
    }

    private static class ListT<T> implements Template<List<T>> {
        private Class<T> clazz;

        public ListT(Class<T> clazz) {
            this.clazz = clazz;
        }
        /**
         * Both two-argument overrides delegate to the three-argument forms with required set to
         * false.
         */
        @Override
        public void write(Packer packer, List<T> t) throws IOException {
            write(packer, t, false);
        }

        @Override
        public List<T> read(Unpacker unpacker, List<T> to) throws IOException {
            return read(unpacker, to, false);
        }

        @Override
        public List<T> read(Unpacker unpacker, List<T> to, boolean required) throws IOException {
            unpacker.readArrayBegin();
            return null;
        }

        @Override
        public void write(Packer packer, List<T> v, boolean required) throws IOException {

        }
    }

    /**
     * Builds a new ListT for each call and reads through the shared instance; non-IO failures
     * become null, as in unpack.
     */
    public static <T> List<T> unpackList(byte[] data, Class<T> clazz) throws IOException {
        try {
            Template<List<T>> template = new ListT<T>(clazz);
            return messagePack.read(data, template);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            SLog.e("unpackList error:" + e.getMessage());
            return null;
        }
    }

    /**
     * Catches every exception, IOException included, so null is its only failure signal.
     */
    public static Value unpackValue(byte[] data) {
        try {
            BufferUnpacker unpacker = messagePack.createBufferUnpacker(data);
            return unpacker.readValue();
        } catch (Exception e) {
            e.printStackTrace();
            SLog.e("unpackValue error:" + e.getMessage());
            return null;
        }
    }

    /**
     * Only an IOException reaches this catch, since unpack already returns null for other
     * failures; the data is then logged in string form and null is returned.
     */
    public static <T> T unpackNoThrow(byte[] data, Class<T> clazz) {
        try {
            return unpack(data, clazz);
        } catch (Exception e) {
            try {
                Log.e("msgpackexception", MsgPackUtils.unpackToStr(data));
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Reads the array's first element as an int, so [7, ...] gives 7; any failure gives -1, which
     * an encoded id of -1 also gives.
     */
    public static int readMsgId(byte[] data) {
        try {
            BufferUnpacker unpacker = messagePack.createBufferUnpacker(data);
            unpacker.readArrayBegin();
            return unpacker.readInt();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Gives null when the top value is not an array or on an IOException; other exceptions
     * propagate.
     */
    public static ArrayValue readArrayValue(byte[] data) {
        try {
            BufferUnpacker unpacker = messagePack.createBufferUnpacker(data);
            Value value = unpacker.readValue();
            if(value.isArrayValue()) {
                return value.asArrayValue();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Round-trips through pack and unpackValue; an object pack cannot encode comes back as the
     * integer value 0 from the {0} bytes, and only an IOException gives null.
     */
    public static Value packValue(Object o) {
        try {
            return unpackValue(pack(o));
        } catch (IOException e) {
            return null;
        }
    }

}
