/*
 * Holds the server's base URLs; BASE_URL ends in a slash because Retrofit resolves endpoint paths
 * against it and requires the trailing slash.
 */
package com.galretra.s3k;

public class ApiUrl {

   public static String BASE_URL = "https://members-host.example/WebApi/";
   public static String BASE_URL_TESTIMONIAL = "https://members-host.example/Testimonial_Images/";
   public static String BASE_URL_EVENT_INFO = "https://members-host.example/Event_Images/";

}
