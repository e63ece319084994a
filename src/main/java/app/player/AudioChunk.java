package app.player;

/**
 * the audio data's chunk item class
 */
public class AudioChunk {
	/**
	 * the start of the chunk
	 */
	long startTime = 0 ;

	/**
	 * the end of the chunk
	 */
	long endTime = 0 ;

	/**
	 * reported to the player as its current position
	 */
	int length = 0 ;

	/**
	 * Source this chunk came from; set once in the constructor and never reassigned.
	 */
	final AudioSource oids ;

	/**
	 * reported as the second progress argument
	 */
	int index ;

	/**
	 * constructor
	 */
	public AudioChunk(AudioSource _base, long _startTime,long _endTime,int _index,int _length){
		this.startTime = _startTime ;
		this.endTime = _endTime ;
		// Arguments are stored unchecked; startTime and endTime are not ordered or validated here,
		// and a null source is accepted.
		this.oids = _base ;
		this.index = _index;
		this.length = _length;

	}
}
