package jallerel;

// FrpLogListener is the Java side of the binding package's log listener interface.
public interface FrpLogListener {
	public void log(String log);

	public String location();
}
