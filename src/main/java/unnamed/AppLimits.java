package unnamed;

final class AppLimits
{
	/** Milliseconds that a request waits for its answer when no time-out is given. */
	static final int defaultTimeout = 60000;

	/** The media type of a sound (pictures are type 0), and the sound file extensions. */
	static final int audioType = 1;
	static final String[] audioExtensions = { "wav" };
}
