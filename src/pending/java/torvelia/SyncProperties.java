package torvelia;

import java.net.URISyntaxException;

import net.fortuna.ical4j.model.t_2;
import net.fortuna.ical4j.model.u_2;
import net.fortuna.ical4j.model.v_2;
import net.fortuna.ical4j.model.w_2;

import strings.StringUtil;

/**
 * Each property pairs a fixed name with a stored string that a() returns, and each has a factory
 * that builds it from the raw value.
 */
public class SyncProperties {
	
	public static class CharsetProperty extends t_2{
		
		private static final long serialVersionUID = 1L;
		
		private String value;
		
		public CharsetProperty(String _value){
			super("CHARSET", v_2.e());
			// Only the charset value is normalized; the other properties here keep the raw string.
			value = StringUtil.normalize(_value);
		}
		
		@Override
		public String a() {
			return value;
		}
	}
	
	public static class CharsetPropertyFactory implements u_2 {

		private static final long serialVersionUID = 1L;

		@Override
		public t_2 o(String name, String value) throws URISyntaxException {
			return new CharsetProperty(value);
		}
		
	}
	
	public static class StatusProperty extends t_2{
		
		private static final long serialVersionUID = 1L;
		
		private String value;
		
		public StatusProperty(String _value){
			super("STATUS",v_2.e());
			value = _value;
		}
		
		@Override
		public String a() {
			return value;
		}

	}
	
	public static class StatusPropertyFactory implements u_2 {

		private static final long serialVersionUID = 1L;

		@Override
		public t_2 o(String name, String value) throws URISyntaxException {
			return new StatusProperty(value);
		}
		
	}
	
	public static class SyncData1Property extends t_2{
		
		private static final long serialVersionUID = 1776448112732679844L;
		
		private String value;
		
		public SyncData1Property(String _value){
			super("SYNC_DATA1",v_2.e());
			value = _value;
		}
		
		@Override
		public String a() {
			return value;
		}

	}
	
	public static class SyncData1PropertyFactory implements u_2 {

		private static final long serialVersionUID = -7451832089704062754L;

		@Override
		public t_2 o(String name, String value) throws URISyntaxException {
			return new SyncData1Property(value);
		}
		
	}
	
	public static class SyncData10Property extends t_2{
		
		private static final long serialVersionUID = -3447316027516708891L;
		
		private String value;
		
		public SyncData10Property(String _value){
			super("SYNC_DATA10",v_2.e());
			value = _value;
		}
		
		@Override
		public String a() {
			return value;
		}
	}
	
	public static class SyncData10PropertyFactory implements u_2 {

		private static final long serialVersionUID = -4208027192736480972L;

		@Override
		public t_2 o(String name, String value) throws URISyntaxException {
			return new SyncData10Property(value);
		}
		
	}
	
	/**
	 * Each key here must equal the name its property passes to super, e.g. SYNC_DATA10. A mismatch
	 * would give a factory whose products report a different name.
	 */
	public static w_2 createProperties() {
		w_2 properties = new w_2();
		properties.g("CHARSET", new CharsetPropertyFactory());
		properties.g("STATUS", new StatusPropertyFactory());
		properties.g("SYNC_DATA1", new SyncData1PropertyFactory());
		properties.g("SYNC_DATA10", new SyncData10PropertyFactory());
		return properties;
	}

}
