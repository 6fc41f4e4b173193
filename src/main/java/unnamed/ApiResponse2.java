package unnamed;

public class ApiResponse2 {
}
