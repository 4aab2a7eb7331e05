/** SKELETON: builds the locale and the placeholder resources. */
public class BuildResources {
    public static void main(String[] args) throws Exception {
    }
}
