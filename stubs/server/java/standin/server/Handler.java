package standin.server;

/**
 * Stand-in server part: one group of endpoints. StandInServer asks each handler in turn; a
 * handler answers through the Call and returns true, or returns false for requests not its own.
 */
public interface Handler {

	boolean handle(Call call) throws Exception;
}
