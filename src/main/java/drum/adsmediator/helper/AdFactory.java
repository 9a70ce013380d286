package drum.adsmediator.helper;

/**
 * Builds an ad from the class name stored in the settings.
 */
public final class AdFactory {
    public static Object create(String className) throws ReflectiveOperationException {
        if (className == null) return null;
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }
}
