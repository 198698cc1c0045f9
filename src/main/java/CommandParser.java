/**
 * Parses a comma-separated command, split with limit 3, whose first field is an integer type.
 * Types 0 and 2000 store the second field, split on "/" with limit 11, as args; 2000 also keeps a
 * third field as extra, and type 1 clears args. Null input resets and returns true, while unknown
 * types or any throwable reset mode to -1 and return false.
 */
public final class CommandParser {

	int mode = -1;
	String[] args;
	String extra = null;

	public final boolean parse(String data) {
		if (data == null) {
			this.reset();
			return true;
		}
		try {
			String[] command = GameOptions.splitString(data, ",", 3);
			int type = Integer.parseInt(command[0]);
			switch (type) {
				default:
					break;
				case 2000:
					this.mode = type;
					this.args = GameOptions.splitString(command[1], "/", 11);
					if (command.length > 2) {
						this.extra = command[2];
					}
					return true;
				case 0:
					this.mode = type;
					this.args = GameOptions.splitString(command[1], "/", 11);
					return true;
				case 1:
					this.mode = type;
					this.args = null;
					System.gc();
					return true;
			}
			this.reset();
			return false;
		} catch (Throwable e) {
			this.reset();
			return false;
		}
	}

	private void reset() {
		this.args = null;
		this.mode = -1;
		this.extra = null;
		System.gc();
	}

}
