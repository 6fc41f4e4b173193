package unnamed;

import java.io.IOException;

public class BooleanTypeAdapter extends iG<Boolean> {

    @Override
    public Boolean b(VG in) throws IOException {
        WG peek = in.G();
        switch (peek) {
        case BOOLEAN:
            return in.t();
        case NULL:
            in.B();
            return Boolean.FALSE;
        case NUMBER:
            return (in.v() != 0);
        case STRING:
            return !(in.D().isEmpty());
        default:
            throw new IllegalStateException("Expected BOOLEAN or NUMBER but was " + peek);
        }
    }

    @Override
    public void d(XG out, Boolean value) throws IOException {
        if (value == null) {
            out.s();
            return;
        }
        out.G(value);
    }

}
