package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.junit.Test;

public class LibraryJobsTest {

    @Test
    public void hexTextEncodesAndDecodes() {
        assertArrayEquals(new byte[] {0x0a, (byte) 0xff, 0x00}, TextEncoding.encode("0aFF00"));
        assertEquals("0aff00", TextEncoding.decode((byte) 0x0a, (byte) 0xff, (byte) 0x00));
        assertEquals("", TextEncoding.decode());
        assertArrayEquals(new byte[] {1, 2}, HexCodec.decode(HexCodec.encode(new byte[] {1, 2})));
        assertNull(HexCodec.decode(null));
        try {
            TextEncoding.encode("abc");
            fail("odd length");
        } catch (IllegalArgumentException expected) {
        }
        try {
            TextEncoding.encode("zz");
            fail("not hex");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void resolveTypeBindsVariablesInArrays() {
        ExpressionType t = new ExpressionType("T");
        t.typeVariable = true;
        t.typeArguments = new TypeArgument[] {new TypeArgument(t)};
        ExpressionType string = JavaTypes.forClass(String.class);
        Map<String, ExpressionType> generics = Collections.singletonMap("T", string);

        ExpressionType resolved = TypeUtils.resolveType(generics, t.toArrayType().toArrayType());
        assertEquals("java.lang.String[][]", resolved.getName());
        assertSame(string, resolved.getComponentType().getComponentType());
        assertSame(JavaTypes.OBJECT, TypeUtils.resolveType(Collections.<String, ExpressionType>emptyMap(), t));
    }

    @Test
    public void valueFutureCompletesOnceAndTellsItsListener() throws Exception {
        ValueFuture future = new ValueFuture();
        final List<Object> heard = new ArrayList<>();
        future.setListener((e, result) -> heard.add(result));
        assertTrue(future.setValue("done"));
        assertFalse(future.setValue("again"));
        assertEquals("done", future.get());
        assertEquals(Collections.singletonList("done"), heard);
        // A listener set after completion hears at once.
        future.setListener((e, result) -> heard.add(result));
        assertEquals(2, heard.size());

        ValueFuture failed = new ValueFuture();
        failed.setException(new IllegalStateException("boom"));
        try {
            failed.get();
            fail("failed future");
        } catch (ExecutionException e) {
            assertEquals("boom", e.getCause().getMessage());
        }
    }

    @Test
    public void protoListSchemaMergesAndCopiesImmutableLists() throws Exception {
        long offset = UnsafeFields.objectFieldOffset(Msg.class.getField("items"));
        Msg mine = new Msg("a");
        Msg other = new Msg("b", "c");
        ProtoListSchema schema = new ProtoListSchema();

        schema.makeImmutableListAt(mine, offset);
        schema.mergeListsAt(mine, other, offset);
        assertEquals(java.util.Arrays.asList("a", "b", "c"), mine.items);
        assertTrue(mine.items.isModifiable());

        schema.makeImmutableListAt(other, offset);
        List<String> mutable = schema.mutableListAt(other, offset);
        mutable.add("d");
        assertSame(mutable, other.items);
        assertEquals(java.util.Arrays.asList("b", "c", "d"), other.items);
    }

    @Test
    public void readFullyReadsTheWholeBody() throws Exception {
        final byte[] body = new byte[3000];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) i;
        }
        HttpURLConnection connection = new HttpURLConnection(new URL("http://127.0.0.1/")) {
            @Override
            public InputStream getInputStream() {
                return new ByteArrayInputStream(body);
            }

            @Override
            public void disconnect() {
            }

            @Override
            public boolean usingProxy() {
                return false;
            }

            @Override
            public void connect() {
            }
        };
        assertArrayEquals(body, HttpFetcher.readFully(connection));
    }

    @Test
    public void credentialsComeFromBothSystemProperties() {
        System.setProperty("aws.accessKeyId", "AKID");
        System.clearProperty("aws.secretKey");
        try {
            new SystemPropertiesCredentials().getSource();
            fail("secret key missing");
        } catch (Result expected) {
            assertTrue(expected.getMessage().contains("aws.secretKey"));
        }
        System.setProperty("aws.secretKey", "SECRET");
        try {
            LabeledItem credentials = new SystemPropertiesCredentials().getSource();
            assertEquals("AKID", credentials.getLabel());
            assertEquals("SECRET", credentials.getSummary());
        } finally {
            System.clearProperty("aws.accessKeyId");
            System.clearProperty("aws.secretKey");
        }
    }

    /** A message with one repeated field. */
    public static class Msg {
        public TestList<String> items = new TestList<>();

        Msg(String... values) {
            Collections.addAll(items, values);
        }
    }

    /** A repeated field's list that can be made immutable. */
    public static class TestList<E> extends ArrayList<E> implements ProtoList<E> {
        boolean modifiable = true;

        @Override
        public void makeImmutable() {
            modifiable = false;
        }

        @Override
        public boolean isModifiable() {
            return modifiable;
        }

        @Override
        public ProtoList<E> mutableCopyWithCapacity(int capacity) {
            TestList<E> copy = new TestList<>();
            copy.addAll(this);
            return copy;
        }
    }
}
