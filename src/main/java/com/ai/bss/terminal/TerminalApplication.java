/*
 * Starts the Spring Boot application with annotation-driven caching switched on, so cache
 * annotations on its beans, such as the terminal finder's cache, take effect.
 */
package com.ai.bss.terminal;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cache.annotation.EnableCaching;

@SpringBootApplication
@EnableCaching
public class TerminalApplication {

    public static void main(String[] args) {
        SpringApplication.run(TerminalApplication.class, args);
    }

}
