package com.drarano.framework.dcp;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.drarano.framework.http.StreamUtil;
import com.drarano.codec.CustomBase64Codec;
import com.drarano.framework.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Utilities for DCP operations. This class is the central point of DCP effort, and it controls the DCP
 * sender and receiver.
 * 
 */
public final class DcpUtility implements DcpEventListener {

    /** The single DcpUtility instance */
	private static DcpUtility instance = null;
	
	/**
	 * Platform MAC address
	 */
	String mac = "FF:EE:DD:CC:BB:AA";
	
	/**
	 * Get DCP Utilities instance 
	 * 
	 * @return DcpUtility singleton
	 */
	public static DcpUtility getInstance() {
		if (instance == null) {
			instance = new DcpUtility();
		}

		return instance;
	}
	
	/**
	 * Command
	 */
	private String lastCommand = "";
	
	/**
	 * Target Device
	 */
	private String lastSourceMac = "";
	
	/**
	 * Class type of the last command
	 */
	private String commandType = "";
	public long responseTimeout;
	public int retryCount;
	public Handler handler;
	String targetId;
	private long lastSendTime;
	private long lastReceiveTime;
	
	Thread commandThread;

	/**
	 * Started flag
	 */
	boolean started = false;
	/**
	 * Request stop flag
	 */
	boolean stopRequested = false;
	
	/** Enable sending */
	boolean sendEnabled = true;
	
	/**
	 * DCP Sender
	 */
	private DcpSender sender = null;
	/**
	 * DCP Receiver
	 */
	private DcpReceiver receiver = null;

	/**
	 * Device registry instance to store the add and removed devices
	 */
	DeviceRegistry deviceRegistry = null;

	/**
	 * Device List
	 */
	public List<DcpDevice> registeredDevices = new ArrayList<DcpDevice>();
	/**
	 * Unregistered Device List
	 */
	public List<DcpDevice> unregisteredDevices = new ArrayList<DcpDevice>();

    List<String>  sentMacs = new ArrayList<String>();
    List<String>  receivedMacs = new ArrayList<String>();
	
	/**
	 * Constructor
	 */
	private DcpUtility() {
		this.deviceRegistry = DeviceRegistry.getInstance();
	}

	/**
	 * Start DCP sender and receiver
	 */
	public final void enable() {
		if (this.started) {
			this.stopRequested = true;
			return;
		}

		if (this.stopRequested) {
			return;
		} else {
			this.stopRequested = true;
		}

		startDcp();
	}

	/**
	 * Stop DCP sender and receiver
	 */
	public final void disable() {
		if (this.stopRequested) {
			this.started = false;
			return;
		} else if (!this.started) {
			return;
		} else {
			this.started = false;
		}

		stopDcp();
	}

	/**
	 * Start DCP activity
	 */
	final void startDcp() {
		Logger.debug("DCPUtility", "dcpStart", "mac:" + this.mac);
		Logger.debug("DCPUtility", "dcpStart", "dcp start");
		
		this.sender = new DcpSender(mac);
		this.sender.listener = this;
		this.receiver = new DcpReceiver(mac);
		this.receiver.listeners.add(this);
		this.sender.start();
		this.receiver.start();
	}

	/**
	 * Stop DCP activity
	 */
	final void stopDcp() {
		Logger.debug("DCPUtility", "dcpStop", "dcp stop");
		
		this.commandType = "";
		
		if (this.sender != null) {
			this.sender.running = false;
		}
		if (this.receiver != null) {
			if (this.receiver.socket != null) {
				 this.receiver.socket.close();
			}
			this.receiver.running = false;
		}
	}

	/**
	 * Method to handle received DCP event.
	 */
	@Override
	public final boolean onEvent(DcpEvent event) {

		if(event.getSource() != null){
		
			DcpMessage msg = (DcpMessage) event.getSource();
			
			// Broadcast packets are ignored
			if(!"FF:FF:FF:FF:FF:FF".equalsIgnoreCase(msg.getParam("M"))){
			
				Logger.info("DCPUtility", "receive", "RECV:" + msg.payload);
				Logger.debug("DCPUtility", "receive", "RECV:" + msg.rawText);
				this.lastSourceMac = msg.payload;
				String classType = msg.rawText;
				
				// Class 1
				if (classType.equals("1")) {					
					this.receivedMacs.add(msg.payload);
					boolean verified = verifyMac(msg);
					if (verified) {
						DcpDevice device = (DcpDevice) DcpUtils.toDevice(msg);  
						
						if (!msg.getParam("D").equals("DSM-350")){
					        Logger.info("DCPUtility", "handleClass1", "Class 1:" + msg.payload);
							boolean registeredFound = isRegistered(device);
							
							if(!registeredFound){
								if(device.registered) {
									this.deviceRegistry.devices.put(msg.getParam("M"),(DcpDevice) DcpUtils.toDevice(msg));
								} else {	
									this.unregisteredDevices.add(device);
									
									if(this.sendEnabled){
										String command = "2;M=" + device.deviceId +";D=" + device.deviceType;
										
										if(!"".equals("")){
											String tempCommand = command + ";";
											command = DcpUtils.encodeFields(tempCommand);
										}
										
										String pin = device.pin;
										
										if(pin == null){
											pin = "";
										}
										
										command += ";X=" + DcpUtils.md5(command+pin);
										setCommand(command.length() + "," + command);
									
										this.sentMacs.add(this.lastCommand);
									}else{
									
										this.deviceRegistry.register(device.deviceId, device);
									}
								}
							}
						}
					}
				}
				// Class 2
				else if (classType.equals("2")) {
					
					this.receivedMacs.add(msg.payload);
					String id = msg.getParam("M");
					//Find if it is existed in unregistered devices list
					DcpDevice device = findUnregisteredDevice(id);
		            if (device != null) {
		            	if("2.0".equals(device.version)){
							String registeredStr = msg.getParam("R");
			            	if(registeredStr.equalsIgnoreCase("1")) {
								device.pin = "";
								String infoURL = msg.getParam("U");
								String msgStr = msg.getParam("Y");
								if( !TextUtils.isEmpty(infoURL)){
									this.deviceRegistry.register(id, device);
									this.unregisteredDevices.remove(device);
									device.serial = infoURL.length() >= 8 ? infoURL.substring(0,8) : "";
									device.info = StreamUtil.buildBaseUrl(infoURL);
									device.pinInvalid = true;
									if (msgStr!=null && !msgStr.equals("")) {
										device.message = msgStr; 
									}
									if (!this.isKnown(device))
									 	this.registeredDevices.add(device);
									Logger.debug("DCPUtility", "handleClass2", "unregistered new device:" + device.deviceType);
									
								} else {
									this.deviceRegistry.register(id, device);
									this.unregisteredDevices.remove(device);	
									device.serial = "";
									device.pinInvalid = true;
									device.message = msgStr;
									if(!this.isKnown(device)) 
										this.registeredDevices.add(device);
									Logger.debug("DCPUtility", "handleClass2", "unregistered new device:(no solsalix number)" + device.deviceType);
								}
								  
				            }
				            else {
				            	this.deviceRegistry.register(id, device);
								this.unregisteredDevices.remove(device);	
								if(!this.isKnown(device)) device.pinInvalid = false;

								Logger.debug("DCPUtility", "handleClass2", "unregistered join device:" + device.deviceType);
				            }
						}else{
							
							String pin = msg.getParam("P");
							String infoURL = msg.getParam("U");
							String msgStr = msg.getParam("Y");
							
							if (pin != null) {
								CustomBase64Codec textCodec = new CustomBase64Codec();
								device.pin = new String(textCodec.decode(pin));
								device.serial = "";
								device.message = msgStr;
								if( infoURL!=null && infoURL.length()>=8){
									String serial = infoURL.substring(0,8);
									
									// Serial is taken only when the first 8 characters are digits
									if (serial.matches("^\\d+$")) {
										device.serial = serial;
										device.info = StreamUtil.buildBaseUrl(infoURL);									
									}
								}						
								if( "".equals(device.pin)){
									this.deviceRegistry.register(id, device);
									this.unregisteredDevices.remove(device);
									device.pinInvalid = true;
									if( !this.isKnown(device)) {
										this.registeredDevices.add(device);
									}
									Logger.debug("DCPUtility", "handleClass2", "unregistered new device:" + device.deviceType);
									
								} else {
									this.deviceRegistry.register(id, device);
									this.unregisteredDevices.remove(device);
									if(!this.isKnown(device)) device.pinInvalid = false;
									Logger.debug("DCPUtility", "handleClass2", "unregistered join device:" + device.deviceType);
								}					
							}
						}
											
		            } else {
						boolean messageFound = belongsToDevice(msg);
						boolean commandTypeFound = matchesCommand(msg);
						if (messageFound && commandTypeFound) {
							this.commandType="";
							this.lastReceiveTime = System.currentTimeMillis();
							if(this.lastReceiveTime-this.lastSendTime<=this.responseTimeout){
								if(this.commandThread!=null) this.commandThread.interrupt();
								if(this.handler != null){
									Message myMessage= null;
									myMessage=this.handler.obtainMessage(Integer.parseInt("2"), msg );
									this.handler.sendMessage( myMessage );
								}
							}
						}
				    }  
				}
				else if (classType.equals("4")) {
					boolean messageFound = belongsToDevice(msg);
					boolean commandTypeFound = matchesCommand(msg);
					if (messageFound && commandTypeFound ) {
						String strList = msg.getParam("L");
						if (strList == null || strList.equals("") || strList.isEmpty()) {
							
							return false;
						}
						else if(!strList.contains(new CustomBase64Codec().encode(targetId))) {
							return false;
						}
						this.commandType="";
						this.lastReceiveTime = System.currentTimeMillis();
						if(this.lastReceiveTime-this.lastSendTime<=this.responseTimeout){
							if(this.commandThread!=null) this.commandThread.interrupt();
						}
						if(this.handler != null)
							this.handler.sendMessage(this.handler.obtainMessage(4,msg));
						return false;
					}
					
				}
				else if (classType.equals("8")) {
					boolean messageFound = belongsToDevice(msg);
					boolean commandTypeFound = matchesCommand(msg);
					
					if (messageFound && commandTypeFound) {						
						String result = msg.getParam("R");
						// Sometimes this attribute does NOT exist, look up the 2nd attribute name
						if(result == null)
							result = msg.getParam("C");
						
						if ("1".equals(result)){
							this.commandType="";
							
							this.lastReceiveTime = System.currentTimeMillis();
							if(this.lastReceiveTime-this.lastSendTime<=this.responseTimeout){
								if(this.commandThread!=null) this.commandThread.interrupt();
								if(this.handler != null)
									this.handler.sendMessage(this.handler.obtainMessage(8,msg));
							}
						}
					}
				}
				// otherwise, other classes responded
				else {
					
					boolean messageFound = belongsToDevice(msg);
					boolean commandTypeFound = matchesCommand(msg);
					
					if (messageFound && commandTypeFound) {
						this.commandType="";
						this.lastReceiveTime = System.currentTimeMillis();
						if(this.lastReceiveTime-this.lastSendTime<=this.responseTimeout){
							if(this.commandThread!=null) this.commandThread.interrupt();		
							if(this.handler != null){
								if ( "S".equalsIgnoreCase(classType) )
									this.handler.sendMessage(this.handler.obtainMessage( 66,msg));
								else
									this.handler.sendMessage(this.handler.obtainMessage(Integer.parseInt(classType),msg));
							}
						}
					}
				}
			}
		}
		return false;
	}
	
	/**
	 *  Check whether the device is already in the registered devices list
	 *  @param device
	 */
	private boolean isKnown(DcpDevice device){
		boolean known = false;
		
		for (int i = 0; i < this.registeredDevices.size(); i++) {
			if (this.registeredDevices.get(i).deviceId.equalsIgnoreCase(device.deviceId)) {
				known = true;
				break;
			}
		}
		return known;
		
	}
	
	/**
	 *  Find if it is existed in unregistered devices list
	 *  @param deviceId
	 */
	private DcpDevice findUnregisteredDevice(String deviceId){
		DcpDevice device = null;
		
		for (int i = 0; i < this.unregisteredDevices.size(); i++) {
			if (this.unregisteredDevices.get(i).deviceId.equalsIgnoreCase(deviceId)) {
				device = this.unregisteredDevices.get(i);
				break;
			}
		}
		return device ;
		
	}
	
	private boolean isRegistered(DcpDevice device){
		boolean result = false;
		
		List<DcpDevice> registeredDevices = new ArrayList<DcpDevice>();
		if (this.deviceRegistry != null){			
			
			registeredDevices = (List<DcpDevice>)this.deviceRegistry.getAll();
			
			for (int i = 0; i < registeredDevices.size(); i++) {
				if (registeredDevices.get(i).deviceId.equalsIgnoreCase(device.deviceId)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Verify that the DCP message carries a MAC address
	 * 
	 * @param msg DCP message
	 * @return True if the message has a MAC address and False otherwise
	 */
	private boolean verifyMac(DcpMessage msg) {
			boolean result = true;
			
			String id = msg.params.get("M");
			
			if (id == null || TextUtils.isEmpty(id.trim())) {
				result = false;
				Logger.error("DCPUtility", "verifyMac", "Class 1: No mac (" + msg.payload + ")");
			}
			
					
			return result;
	}
	
	
	/**
	 * Method to verify if DCP message belongs to last request device.
	 * 
	 * @param msg
	 *            DCP message
	 * @return True if DCP message belongs to last target device and False
	 *         otherwise.
	 */
	private static boolean belongsToDevice(DcpMessage msg) {
		boolean result = false;
		String id = msg.params.get("M");
		
		DcpDevice complete_target_device = (DcpDevice)DcpController.getInstance(null).currentDevice;
		
		if ( id != null && complete_target_device!=null && id.equals(complete_target_device.deviceId) ) {
			result = true;
		}

		if (!result)
			Logger.debug("DCPUtility", "messageBelongsToDevice", "DCPMessage doesn't belong to current device!");
		return result;
	}

	
	/**
	 * Method to verify if DCP message belongs to last request ClassType.
	 * 
	 * @param msg
	 *            DCP message
	 * @return True if DCP message belongs to last request ClassType and False
	 *         otherwise.
	 */
	private boolean matchesCommand(DcpMessage msg) {
		boolean result = false;
		String classtype = msg.rawText;
		if ( "S".equalsIgnoreCase(classtype) )
			classtype= "66";
		
		if (classtype.equals(this.commandType)) {
			result = true;
		}
		if (!result)
			Logger.debug("DCPUtility", "messageBelongsToCommand", "DCPMessage doesn't belong to current command!");
		return result;
	}
	
	/**
	 * Set the command send to the target device.
	 * 
	 * @param device Target device for sending command
	 * @param cmd Command string
	 * @param pin Extra fields appended to the command and encoded
	 */
	public final void sendToDevice(DcpDevice device,String cmd,String pin) {
		
		this.lastSendTime=System.currentTimeMillis();
		String command = (cmd + ";M=" + device.deviceId + ";D=" + device.deviceType);
		if(!"".equals(pin)){
			String tempCommand = command + ";" + pin;
			command = DcpUtils.encodeFields(tempCommand);
		}
		
		command += ";X=" + DcpUtils.md5(command + device.pin);
		command = command.length() + "," + command;
		
		final String message = command;
		
		// Resend the command until a response arrives or the timeout expires
		if (this.commandThread != null) {
			this.commandThread.interrupt();
		}
		this.commandThread = new Thread(){
			@Override
			public void run(){
				try {
					long retryTime = responseTimeout/retryCount;
					for(int i=0;i<retryCount-1;i++){
						Thread.sleep(retryTime);
						setCommand(message);
					}
					
					Thread.sleep(retryTime);
					
					if(handler != null){
						handler.sendMessage(handler.obtainMessage(0));
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					Logger.error("DCPUtility", "setCommandToCurrentDevice", e.getMessage());
				}			
				
				super.run();
			}
		};
		
		this.commandThread.start();
		setCommand(command);


	}

	public final void sendToDevice(DcpDevice device,String cmd) {
		
		sendToDevice(device, cmd,"");
	}
	public final void setCommand(String command){
		Logger.info("DCPUtility", "setCommand", "COMMAND:" + command);
		this.commandType = command.split(";")[0].split(",")[1];
		if ( "S".equalsIgnoreCase(this.commandType))
			this.commandType = "66";
		Logger.debug("DCPUtility", "setCommand", "CLASSTYPE:" + this.commandType);
		this.lastCommand = command;
	}

	@Override
	public final String getName() {
		return this.lastCommand;
	}
	
	@Override
	public final void onClose(){
		this.lastCommand = "";
	}
	
	/**
	 * Clear all registered devices
	 */
	public final void clearRegistered() {
		this.registeredDevices.clear();
	}

	/**
	 * Clear all unregistered devices
	 */
	public final void clearUnregistered() {
		this.unregisteredDevices.clear();
	}

}
