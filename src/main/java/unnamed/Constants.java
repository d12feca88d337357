package unnamed;

final class Constants
{
	/** Flags of a media source's type. */
	static final int AUDIO = 1;
	static final int VIDEO = 2;

	/** The source type of a recording from the microphone; 0 is a picture. */
	static final int MIC_SOURCE = 1;

	/** The capture of a sound; 0 captures a photo. */
	static final int MEDIA_AUDIO = 1;
}
