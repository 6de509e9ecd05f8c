/*
 * Plain mutable holder for one error record: four strings with no annotations or validation, each
 * starting null and changing only through its own setter.
 */
package app.model;

public class LogError {
    private String packageName;
    private String exception;
    private String origin;
    private String cause;

    public String getCause() {
        return cause;
    }

    public String getException() {
        return exception;
    }

    public String getOrigin() {
        return origin;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        // The label reads "LogErrors", and null fields print inside quotes, so an unset cause
        // appears as cause='null' rather than as a missing value.
        return "LogErrors{" +
                "packageName='" + packageName + '\'' +
                ", exception='" + exception + '\'' +
                ", origin='" + origin + '\'' +
                ", cause='" + cause + '\'' +
                '}';
    }
}
