package unnamed;

public class AbstractThread {
}
