package app.bridge;

public class SoftDeviceHandle extends cryptocore.CryptoHandle {


	/**
	 * The value stays 0 until setState is called.
	 */
	private int value=0;

	
	public SoftDeviceHandle(){
		
	}
	

	public int getState() {
		return value;
	}

	public void setState(int value) {
		this.value = value;
	}






}
