package app.bridge;

public class SoftDeviceHandle extends crypto.CryptoHandle {


	/**
	 * The value stays 0 until setValue is called.
	 */
	private int value=0;

	
	public SoftDeviceHandle(){
		
	}
	

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}






}
