package com.calterix.android.locator;

/**
 * this class delivers values of resource ids
 */

public final class R {
	private R()
	{
		
	}

	/**
	 * values of project in string section
	 */
	
	public static final class string {
	
		/**
		* String resource descriptor 
		 * @see R#string
		*/
		public static final int hello = 0x7f0f002f;
		/**
		* String resource descriptor 
		 * @see R#string
		*/
		public static final int app_name = 0x7f0f0028;
		
		private string()
		{
			
		}
		
	}


	/**
	 * raw resources of project
	 */
	
	public static final class raw {
	
		public static final int locator_config = 0x7f0e0000;
		
		private raw()
		{
			
		}
		
	}


     /**
     * layout ids
     */
    public static final class layout {
        /**
         * The resource identifier for main layout
         */
        public static final int main=0x7f0b002b;

        private layout()
        {

        }
    }
     /**
     * drawables of project
     */
	public static final class drawable {
		
		public static final int ic_launcher = 0x7f070062;

		private drawable()
		{
			
		}
		
	}
	
}
