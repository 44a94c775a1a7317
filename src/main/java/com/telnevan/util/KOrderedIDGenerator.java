/*
 * Builds long IDs from the milliseconds since a fixed epoch, a 12-bit machine id and a 12-bit
 * counter that is reset only when it runs out, not each millisecond.
 */
package com.telnevan.util;

import com.telnevan.IIDGenerator;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * K排序的long id生成器
 *
 */
public class KOrderedIDGenerator implements IIDGenerator {

	//时间起始标记点，作为基准（一旦确定不能变动）
	protected final static long HZHPOCH = 1420041600000l;
	//64位ID的划分
	protected final static long MAX_MACHINEID = 1l << 12;
	protected final static long MAX_SEQUENCE = 1l << 12;
	
	AtomicInteger atomicInteger = new AtomicInteger(0);
	
	protected int machineId;
	
	private long lastTime = -1;
	
	/**
	 * @param machineid 机器ID
	 */
	public KOrderedIDGenerator(int machineid){
		
		boolean isLegal = machineid >= 0 && machineid < MAX_MACHINEID;
		if(!isLegal){
			throw new RuntimeException("machine id must be in [0, " + MAX_MACHINEID + ")");
		}
		
		this.machineId = machineid;
		
	}
	
	@Override
	public synchronized long generate(int tag) {
		while (true) {
		      long sequence = atomicInteger.getAndIncrement();
		      if (sequence >= MAX_SEQUENCE) {
		    	  // Once the counter passes 4095, this waits until the clock moves past the last
		    	  // millisecond used before restarting the counter at zero.
		    	  while (System.currentTimeMillis() - HZHPOCH <= lastTime) {
		    		  // 等待进入下一毫秒
		    	  }
		    	  atomicInteger.set(0);
		      } else {
		        long time = System.currentTimeMillis() - HZHPOCH;
		        lastTime = time;
		        // 时间左移24位，机器ID占12位，序列号占低12位
		        return (time << 24) | (machineId << 12) | sequence;
		      }
		    }
	}

}
