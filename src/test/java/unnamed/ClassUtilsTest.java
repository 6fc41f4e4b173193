package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClassUtilsTest {

    static class Middle extends ArrayList<String> {
    }

    static class Leaf extends Middle {
    }

    @Test
    public void findsTheClassJustBelowTheParent() {
        assertEquals(Middle.class, ClassUtils.findDirectSubclass(ArrayList.class, new Leaf()));
        assertEquals(Integer.class, ClassUtils.findDirectSubclass(Number.class, 5));
    }

    @Test
    public void noAnswerForInterfacesStrangersOrThePresentClass() {
        assertNull(ClassUtils.findDirectSubclass(List.class, new Leaf()));
        assertNull(ClassUtils.findDirectSubclass(Number.class, "text"));
        assertNull(ClassUtils.findDirectSubclass(Leaf.class, new Leaf()));
        assertNull(ClassUtils.findDirectSubclass(Number.class, null));
    }
}
